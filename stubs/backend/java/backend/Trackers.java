// Stand-in for the trackers' web sign-in (authorize page and code-for-token exchange) and the app's services/ paths.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * services/ (GET the user's connected trackers, POST one, DELETE services/{name}/), services/keys/
 * (the client keys of the "tracker_keys" rows) and services/sync/; the sleep tracker's row is Sleep's.
 * The sign-in is served under "/trackers/{host}/{path}" (the app's SIGN_IN_SERVER setting): a path
 * ending in "token" or "tokens/exchange" exchanges a code for tokens, "garmin/authorize" is Garmin's
 * page, any other path is the authorize page (GET: the consent form, which signs in with the e-mail
 * address of one's account at the tracker; POST allow=yes: a redirect to the client's return URL with a
 * one-time code). Each account has its own id at the tracker, the same at every sign-in.
 */
class Trackers {

    static final String PREFIX = "/trackers/";
    /** The names services/keys/ gives each tracker's client id, secret and return URL. */
    private static final String[][] KEY_NAMES = {
            {"fitbit", "fitbit_new_client_key", "fitbit_client_secret", "fitbit_return_url"},
            {"runkeeper", "runkeeper_client_id", "runkeeper_secret_key", "runkeeper_return_url"},
            {"strava", "strava_client_id", "strava_client_secret", "strava_return_url"},
            {"misfit", "misfit_client_key", "misfit_secret_key", "misfit_redirect_url"},
            {"polar", "polar_client_id", "polar_client_secret", "polar_redirect_url"}};
    /** Garmin's sign-in page below the prefix; services/keys/ gives its address as garmin_auth_url. */
    private static final String GARMIN = "garmin/authorize";
    private static final String BUTTONS = "<button name=allow value=yes>Allow</button><button name=allow value=no>Deny</button></form>";
    static final String ACTIVITY = "runkeeper strava";
    private static final String SYNCED = "fitbit misfit garmin wechat";

    static void register(Backend b) {
        b.on("GET", "services/", r -> {
            JsonArray results = new JsonArray();
            for (JsonObject row : b.where("services", "user", r.user().get("pk").getAsInt())) {
                if (row.has("sleep_tracker_status") && !row.get("sleep_tracker_status").getAsBoolean()) {
                    continue;
                }
                JsonObject result = new JsonObject();
                result.add("user", row.get("user"));
                result.add("name", row.get("name"));
                for (String token : new String[]{"access_token", "access_token_secret", "encoded_user_id"}) {
                    result.addProperty(token, row.has(token) ? row.get(token).getAsString() : "");
                }
                results.add(result);
            }
            JsonObject reply = Checkin.results(results);
            reply.add("next", JsonNull.INSTANCE);
            reply.add("previous", JsonNull.INSTANCE);
            return reply;
        });
        b.on("POST", "services/", r -> {
            int user = r.user().get("pk").getAsInt();
            String name = r.value("name");
            if (name == null || name.isEmpty()) {
                throw new Backend.Fail(400, "A tracker name is required.");
            }
            if (b.find("tracker_keys", "tracker", name) != null && b.find("tracker_tokens", "access_token", r.value("access_token")) == null) {
                throw new Backend.Fail(400, "The access token was refused.");
            }
            JsonObject row = new JsonObject();
            row.addProperty("user", user);
            for (String key : r.form.keySet()) {
                row.addProperty(key, r.form.get(key));
            }
            return connect(b, row);
        });
        b.on("DELETE", "services/{name}/", r -> {
            JsonObject row = connected(b, r, r.params.get("name"));
            if (row == null) {
                throw new Backend.Fail(404, "Not connected.");
            }
            b.table("services").remove(row);
            return JsonNull.INSTANCE;
        });
        b.on("GET", "services/keys/", r -> {
            r.user();
            JsonObject reply = new JsonObject();
            for (String[] names : KEY_NAMES) {
                JsonObject keys = b.find("tracker_keys", "tracker", names[0]);
                if (keys != null) {
                    reply.add(names[1], keys.get("client_id"));
                    reply.add(names[2], keys.get("client_secret"));
                    reply.add(names[3], keys.get("return_url"));
                }
            }
            reply.add("fitbit_client_key", reply.get("fitbit_new_client_key"));
            reply.addProperty("garmin_auth_url", b.trackersUrl() + GARMIN);
            return reply;
        });
        b.on("GET", "services/sync/", r -> {
            for (JsonObject row : b.where("services", "user", r.user().get("pk").getAsInt())) {
                if (SYNCED.contains(row.get("name").getAsString())) {
                    JsonObject sync = new JsonObject();
                    sync.addProperty("user", row.get("user").getAsInt());
                    sync.add("name", row.get("name"));
                    b.insert("syncs", sync);
                    JsonObject reply = new JsonObject();
                    reply.addProperty("message", "Syncing " + row.get("name").getAsString() + " started.");
                    return reply;
                }
            }
            throw new Backend.Fail(400, "No tracker to sync.");
        });
    }

    /** Stores a tracker's row. One steps tracker and one activity tracker at a time: a new one takes the other's place. */
    private static JsonObject connect(Backend b, JsonObject row) {
        String name = row.get("name").getAsString();
        for (JsonObject other : b.where("services", "user", row.get("user").getAsInt())) {
            String otherName = other.get("name").getAsString();
            if (otherName.equals(name) || (!otherName.equals("sleep_tracker") && ACTIVITY.contains(otherName) == ACTIVITY.contains(name))) {
                b.table("services").remove(other);
            }
        }
        return b.insert("services", row);
    }

    static JsonObject connected(Backend b, Backend.Request r, String name) {
        for (JsonObject row : b.where("services", "user", r.user().get("pk").getAsInt())) {
            if (row.get("name").getAsString().equals(name)) {
                return row;
            }
        }
        return null;
    }

    /** The sign-in's answer at the path below the prefix: a page or token JSON; a redirect goes in location[0]. */
    static String signIn(Backend b, Backend.Request r, String path, String[] location) {
        if (path.endsWith("token") || path.endsWith("tokens/exchange")) {
            return Backend.GSON.toJson(token(b, r));
        }
        if (path.equals(GARMIN)) {
            return garmin(b, r, location);
        }
        JsonObject client = b.find("tracker_keys", "client_id", r.value("client_id"));
        String redirect = r.value("redirect_uri");
        if (client == null || !client.get("return_url").getAsString().equals(redirect)) {
            throw new Backend.Fail(400, "Unknown client or return URL.");
        }
        String state = r.value("state") == null ? "" : "&state=" + r.value("state");
        if (r.method.equals("GET")) {
            return "<form method=post><input type=hidden name=client_id value=\"" + r.value("client_id")
                    + "\"><input type=hidden name=redirect_uri value=\"" + redirect + "\"><input type=email name=email>" + BUTTONS;
        }
        if (!"yes".equals(r.value("allow"))) {
            location[0] = redirect + "?error=access_denied" + state;
            return "";
        }
        String email = r.value("email");
        if (email == null || email.trim().isEmpty()) {
            throw new Backend.Fail(400, "Enter the e-mail address of your account.");
        }
        JsonObject account = null;
        for (JsonObject row : b.where("tracker_accounts", "email", email.trim())) {
            account = row.get("client_id").equals(client.get("client_id")) ? row : account;
        }
        if (account == null) {
            account = new JsonObject();
            account.addProperty("email", email.trim());
            account.add("client_id", client.get("client_id"));
            b.insert("tracker_accounts", account);
        }
        JsonObject code = new JsonObject();
        code.addProperty("code", Backend.newToken());
        code.add("client_id", client.get("client_id"));
        code.add("account", account.get("pk"));
        b.insert("tracker_codes", code);
        location[0] = redirect + "?code=" + code.get("code").getAsString() + state;
        return "";
    }

    /**
     * Garmin's page on the app's server, which signs in to Garmin for the user: GET (with the user's
     * Authorization) gives the consent form for a one-time request; POST allow=yes connects garmin
     * and redirects under the image server (the app's SELECTED_IMAGE_SERVER), any other answer connects nothing.
     */
    private static String garmin(Backend b, Backend.Request r, String[] location) {
        if (r.method.equals("GET")) {
            JsonObject request = new JsonObject();
            request.addProperty("oauth_token", Backend.newToken());
            request.addProperty("user", r.user().get("pk").getAsInt());
            b.insert("garmin_requests", request);
            return "<form method=post><input type=hidden name=oauth_token value=\"" + request.get("oauth_token").getAsString() + "\">" + BUTTONS;
        }
        JsonObject request = b.find("garmin_requests", "oauth_token", r.value("oauth_token"));
        if (request == null) {
            throw new Backend.Fail(400, "Unknown request.");
        }
        b.table("garmin_requests").remove(request);
        if (!"yes".equals(r.value("allow"))) {
            return "Garmin was not connected.";
        }
        JsonObject row = new JsonObject();
        row.add("user", request.get("user"));
        row.addProperty("name", "garmin");
        connect(b, row);
        location[0] = b.imagesUrl() + "garmin/connected";
        return "";
    }

    /** Exchanges a one-time code for tokens; the client's credentials come as HTTP Basic or as form values. */
    private static JsonObject token(Backend b, Backend.Request r) {
        String id = r.value("client_id");
        String secret = r.value("client_secret");
        if (r.authorization != null && r.authorization.startsWith("Basic ")) {
            String[] pair = new String(Base64.getDecoder().decode(r.authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            id = pair[0];
            secret = pair.length > 1 ? pair[1] : "";
        }
        JsonObject client = b.find("tracker_keys", "client_id", id);
        JsonObject code = b.find("tracker_codes", "code", r.value("code"));
        if (client == null || !client.get("client_secret").getAsString().equals(secret)) {
            throw new Backend.Fail(401, "invalid_client");
        }
        if (code == null || !code.get("client_id").getAsString().equals(id)) {
            throw new Backend.Fail(400, "invalid_grant");
        }
        b.table("tracker_codes").remove(code);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", Backend.newToken());
        token.addProperty("refresh_token", Backend.newToken());
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", 28800);
        token.addProperty("expires_at", System.currentTimeMillis() / 1000 + 28800);
        token.addProperty("user_id", code.get("account").getAsString());
        token.addProperty("x_user_id", code.get("account").getAsInt());
        token.add("client_id", client.get("client_id"));
        b.insert("tracker_tokens", token.deepCopy());
        return token;
    }
}
