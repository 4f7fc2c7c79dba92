// Stand-in for the LiveCloud scheduling server (schedule.live.example, and the SDK's default schedule.example;
// g.live.example and g2.live.example for the push recorder).
// GET /?sid=&tag=&proto=&ssn=&pksn=&sign=&userData= is answered with the JSON of ServerAddrs:
// {"proto", "sn", "appKey", "mainAddr", "aesKey", "appID", "isp", "token"}: a new sn of its own for every request,
// a guest's (with ssn) too; the asked proto; the isp from setting schedule.isp (default zego; Qlive, agora); a numeric
// appID; a token holding a fresh 32-byte Zego sign key, encoded as the app decodes it (RC4 with the app's key and
// URL-safe Base64, twice). Setting schedule.refuse=true refuses every request (403).
// It remembers, per sid, the room the request belongs to: the new sn for a host, the asked ssn for a guest (roomOf).
package host;

import com.qihoo.livecloud.tools.RC4;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class ScheduleServer implements Servers.Part {

    /** the key the app decodes the sign key with (QHLiveCloudZegoMananger.RC4_KEY) */
    private static final String RC4_KEY = "YOUR_RC4_KEY";
    private static final String APP_ID = "3600001";
    private static final AtomicInteger sns = new AtomicInteger(1000);
    private static final Map<String, String> roomsBySid = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    @Override
    public Servers.Answer answer(String method, String path, String query, Map<String, List<String>> headers,
                                 byte[] body) throws Exception {
        if (Boolean.parseBoolean(Servers.setting("schedule.refuse", "false"))) {
            return new Servers.Answer(403, "{\"errno\":403,\"msg\":\"schedule refused\"}");
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String ssn = params.get("ssn");
        String sn = String.valueOf(sns.incrementAndGet());
        if (params.containsKey("sid")) roomsBySid.put(params.get("sid"), ssn == null || ssn.isEmpty() ? sn : ssn);
        byte[] signKey = new byte[32];
        random.nextBytes(signKey);
        // RC4 is its own inverse: the app's decryption is the server's encryption
        String inner = Base64.getUrlEncoder().encodeToString(RC4.decry_RC4_toByte(signKey, RC4_KEY));
        String token = Base64.getUrlEncoder().encodeToString(
                RC4.decry_RC4_toByte(inner.getBytes(StandardCharsets.UTF_8), RC4_KEY));
        return new Servers.Answer(200, "{\"proto\":" + Integer.parseInt(params.getOrDefault("proto", "1"))
                + ",\"sn\":\"" + sn.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"appKey\":\"livecloud_game\",\"mainAddr\":\"rtmp://push.live.example/live\""
                + ",\"aesKey\":\"" + String.format("%016x", random.nextLong())
                + "\",\"appID\":\"" + APP_ID + "\",\"isp\":\"" + Servers.setting("schedule.isp", "zego")
                + "\",\"token\":\"" + token + "\"}");
    }

    /** the room of a scheduled sid (its own sn for a host, the asked ssn for a guest), null if never scheduled */
    static String roomOf(String sid) {
        return roomsBySid.get(sid);
    }
}
