// Stand-in for the LiveCloud stats / cloud-control server (sdk.streaming.example): takes the reports,
// and at /cloudcontrol gives the publisher feedback interval and the upload settings (two domains on this server).
package host;

import java.util.List;
import java.util.Map;

class StatsServer implements Servers.Part {

    @Override
    public Servers.Answer answer(String method, String path, String query, Map<String, List<String>> headers,
                                 byte[] body) {
        if (path.endsWith("/cloudcontrol")) {
            return new Servers.Answer(200, "{\"publisher\":{\"mStreamStatusInterval\":"
                    + Servers.setting("cloudcontrol.interval", "10") + ",\"mCombinedTask\":0},"
                    + "\"upload\":{\"maxTime\":30,\"maxRetry\":2,\"queueNum\":3,\"fileSizeThreshhold\":"
                    + Servers.setting("cloudcontrol.threshold", "512") + ",\"candidateNames\":\""
                    + Servers.address() + "/up1," + Servers.address() + "/up2\"}}");
        }
        return new Servers.Answer(200, "{\"errno\":0}");
    }
}
