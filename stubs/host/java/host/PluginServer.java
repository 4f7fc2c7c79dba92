// Stand-in for the LiveCloud player-plugin CDN (img.media-cdn.example): the plugin config naming the newest zip
// (setting plugin.version) with its real MD5, and that zip, built here with the plugin's files (plain stand-in
// bytes: the native loads are shadowed, see ShadowPluginUpdateHelper). The setting plugin.fault makes it go wrong:
// config-down (the config answers 503), config-bad (not JSON), zip (the zip answers 404), md5 (a wrong MD5),
// files (the zip lacks libviewer.so), outside (the zip also holds an entry ../../outside.so, leading out of the
// plugin folder); plugin.delay.ms holds the zip back that long.
package host;

import com.qihoo.livecloud.plugin.base.network.HttpConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class PluginServer implements Servers.Part {

    PluginServer() {
        // the app asks this part for its config over plain http, through the proxy (Servers)
        HttpConstant.Other.pluginConfig = HttpConstant.Other.pluginConfig.replace("https://", "http://");
    }

    @Override
    public Servers.Answer answer(String method, String path, String query, Map<String, List<String>> headers,
                                 byte[] body) throws Exception {
        String fault = Servers.setting("plugin.fault", "");
        String version = Servers.setting("plugin.version", "1.0.3.101");
        if (path.endsWith("/android_player_plugin_config.json")) {
            if (fault.equals("config-down")) return new Servers.Answer(503, "");
            if (fault.equals("config-bad")) return new Servers.Answer(200, "<html>busy</html>");
            String md5 = fault.equals("md5") ? "0123456789abcdef0123456789abcdef"
                    : String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip(version, fault))));
            return new Servers.Answer(200, "{\"liveplay\":{\"version\":\"" + version + "\",\"url\":"
                    + "\"http://img.media-cdn.example/media/plugin/liveplay-" + version + ".zip\",\"md5\":\"" + md5 + "\"}}");
        }
        if (path.startsWith("/media/plugin/liveplay-") && path.endsWith(".zip") && !fault.equals("zip")) {
            Thread.sleep(Long.parseLong(Servers.setting("plugin.delay.ms", "0")));
            return new Servers.Answer(200, zip(path.substring(23, path.length() - 4), fault));
        }
        return new Servers.Answer(404, "no such file: " + path);
    }

    /** the plugin's zip: its libraries, the same bytes each time for one version */
    private static byte[] zip(String version, String fault) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String lib : fault.equals("files") ? new String[]{"libtranscore.so"} : fault.equals("outside")
                    ? new String[]{"libtranscore.so", "libviewer.so", "../../outside.so"} : new String[]{"libtranscore.so", "libviewer.so"}) {
                ZipEntry entry = new ZipEntry(lib);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(("stand-in for " + lib + " " + version + "\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }
}
