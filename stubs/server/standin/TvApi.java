/*
 * Stand-in server, the TV login server (CIBN_IP): each TV of the seed's "televisions" shows its code
 * as a QR code; a user's phone that scans it is recorded on that TV, and the user's confirm logs the
 * TV in as that user. A code that no TV shows is refused.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TvApi {

    private final Set<String> televisions = new HashSet<>();
    /** The user code that last scanned each TV's code. */
    private final Map<String, String> scannedBy = new HashMap<>();
    /** The user code logged in on each TV. */
    private final Map<String, String> loggedIn = new HashMap<>();

    TvApi(StandInServer server) {
        for (JsonElement code : server.seed("televisions").getAsJsonArray()) {
            televisions.add(code.getAsString());
        }
        server.route("POST", "cibn/login/scan", call -> {
            String television = call.field("televisionCode");
            if (!televisions.contains(television) || call.field("userCode") == null) {
                return result("Refused");
            }
            scannedBy.put(television, call.field("userCode"));
            return result("Success");
        });
        server.route("POST", "cibn/login/confirm", call -> {
            String television = call.field("televisionCode");
            String user = call.field("userCode");
            if (user == null || !user.equals(scannedBy.get(television))) {
                return result("Refused");
            }
            loggedIn.put(television, user);
            return result("Success");
        });
    }

    /** The user code logged in on this TV, or null while none is. */
    public String loggedIn(String televisionCode) {
        return loggedIn.get(televisionCode);
    }

    private static JsonObject result(String code) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        return result;
    }
}
