// Stand-in for the app update server (update.langrensha.example; the app's setting update.server): for an app it
// knows (setting update.apps, "package:versionCode,..."), GET /appinfo?packageName=<package> gives its newest AppInfo.
package host;

import java.util.List;
import java.util.Map;

class UpdateServer implements Servers.Part {

    @Override
    public Servers.Answer answer(String method, String path, String query, Map<String, List<String>> headers,
                                 byte[] body) {
        String packageName = query == null ? "" : query.replaceFirst("^packageName=", "");
        for (String app : Servers.setting("update.apps", "com.ellenix.langrensha:2").split(",")) {
            String[] nameVersion = app.split(":");
            if (path.endsWith("/appinfo") && nameVersion[0].equals(packageName)) {
                return new Servers.Answer(200, "{\"packageName\":\"" + packageName + "\",\"versionCode\":"
                        + nameVersion[1] + "}");
            }
        }
        return new Servers.Answer(404, "{\"errno\":404,\"msg\":\"unknown app\"}");
    }
}
