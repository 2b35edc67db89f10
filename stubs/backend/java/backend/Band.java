// Stand-in for the band maker's cloud: its login page, code exchange, developer settings, devices and histories.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Served under "/band/". ExternalLogin (GET: the page; POST email and password: a redirect
 * carrying a one-time code) and, as JSON POSTs answered {"status": {"code", "message"}, ...}:
 * DeveloperSettings, Login (code to session), CheckAuthorization, Logout, Devices and the
 * activity, weight and sleep histories (read by date range, or saved).
 */
class Band {

    static final String PREFIX = "/band/";

    /** The login page's answer: a redirect (Location) or the page itself. */
    static String page(Backend b, Backend.Request r, String[] location) {
        if (r.method.equals("GET")) {
            return "<form method=post><input type=hidden name=clientID value=\"" + r.value("clientID")
                    + "\"><input name=email><input name=password type=password><button>Sign in</button></form>";
        }
        JsonObject account = b.find("band_accounts", "email", r.value("email"));
        String query;
        if (account == null || !account.get("password").getAsString().equals(r.value("password"))) {
            query = "code=401&success=false&message=" + encode("Wrong e-mail or password");
        } else {
            JsonObject code = new JsonObject();
            code.addProperty("code", Backend.newToken());
            code.addProperty("clientID", r.value("clientID"));
            code.addProperty("account", account.get("pk").getAsInt());
            b.insert("band_codes", code);
            query = "code=" + code.get("code").getAsString() + "&success=true&message=" + encode("Signed in");
        }
        location[0] = PREFIX + "LoginResult?" + query;
        return "";
    }

    static JsonObject handle(Backend b, String name, JsonObject body) {
        JsonObject reply = new JsonObject();
        if (name.equals("DeveloperSettings") || name.equals("Login")) {
            JsonObject client = b.find("band_clients", "clientID", text(body, "clientID"));
            if (client == null || !client.get("clientSecret").getAsString().equals(text(body, "clientSecret"))) {
                return status(reply, 201, "Unknown client");
            }
            if (name.equals("DeveloperSettings")) {
                reply.add("developerSettings", client.get("developerSettings"));
                return status(reply, 0, "OK");
            }
            JsonObject code = b.find("band_codes", "code", text(body, "code"));
            if (code == null || !code.get("clientID").getAsString().equals(text(body, "clientID"))) {
                return status(reply, 202, "The code was refused");
            }
            b.table("band_codes").remove(code);
            JsonObject session = new JsonObject();
            session.addProperty("session", Backend.newToken());
            session.addProperty("account", code.get("account").getAsInt());
            b.insert("band_sessions", session);
            reply.addProperty("session", session.get("session").getAsString());
            return status(reply, 0, "OK");
        }
        JsonObject session = b.find("band_sessions", "session", text(body, "session"));
        if (session == null) {
            return status(reply, 203, "Not authorized");
        }
        int account = session.get("account").getAsInt();
        switch (name) {
            case "CheckAuthorization":
                break;
            case "Logout":
                b.table("band_sessions").remove(session);
                break;
            case "Devices":
                JsonArray devices = new JsonArray();
                for (JsonObject device : b.where("band_devices", "account", account)) {
                    String type = text(body, "deviceType");
                    if (type.equals("All") || device.get("type").getAsString().equals(type)) {
                        devices.add(device);
                    }
                }
                reply.add("ixsanexDevices", devices);
                break;
            case "ActivityHistory":
                reply.add("fitnessDataSyncs", range(b, "band_activity", account, body));
                break;
            case "WeightHistory":
                reply.add("physicalHistories", range(b, "band_weight", account, body));
                break;
            case "SleepDuration":
                reply.add("sleepDataSyncs", range(b, "band_sleep", account, body));
                break;
            case "SaveActivityHistory":
                reply.add("fitnessDataSyncs", save(b, "band_activity", account, body, "fitnessDataSyncs"));
                break;
            case "SaveWeightHistory":
                reply.add("physicalHistories", save(b, "band_weight", account, body, "physicalHistories"));
                break;
            default:
                throw new Backend.Fail(404, "Not found.");
        }
        return status(reply, 0, "OK");
    }

    /** The account's rows dated from startDate up to endDate (yyyy-MM-dd; the date may carry a time). */
    private static JsonArray range(Backend b, String table, int account, JsonObject body) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : b.where(table, "account", account)) {
            String day = text(row, row.has("date") ? "date" : "dateTime").substring(0, 10);
            if (day.compareTo(text(body, "startDate")) >= 0 && day.compareTo(text(body, "endDate")) <= 0) {
                JsonObject copy = row.deepCopy();
                copy.remove("account");
                copy.remove("pk");
                rows.add(copy);
            }
        }
        return rows;
    }

    /** Keeps the given rows (a day's row replaces the one stored before), then answers the range. */
    private static JsonArray save(Backend b, String table, int account, JsonObject body, String key) {
        for (JsonElement element : body.getAsJsonArray(key)) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            String date = text(row, row.has("date") ? "date" : "dateTime");
            for (JsonObject old : b.where(table, "account", account)) {
                if (text(old, row.has("date") ? "date" : "dateTime").equals(date)) {
                    b.table(table).remove(old);
                }
            }
            row.addProperty("account", account);
            b.insert(table, row);
        }
        return range(b, table, account, body);
    }

    private static JsonObject status(JsonObject reply, int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        reply.add("status", status);
        return reply;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Band() {
    }
}
