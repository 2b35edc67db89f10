// Stand-in backend: sign-in and password recovery.
package backend;

import com.google.gson.JsonObject;

/** api-token-auth/ and recover/ (users/current/ is in Profile). */
class Auth {

    static void register(Backend b) {
        b.on("POST", "api-token-auth/", r -> {
            String email = r.value("username");
            String password = r.value("password");
            JsonObject user = email == null ? null : b.find("users", "email", email.trim());
            if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
                throw new Backend.Fail(400, "Unable to log in with provided credentials.");
            }
            String token = Backend.newToken();
            b.sessions.put(token, user.get("pk").getAsInt());
            JsonObject reply = profile(b, user);
            reply.addProperty("token", token);
            return reply;
        });
        b.on("POST", "recover/", r -> {
            String email = r.value("email");
            JsonObject user = email == null ? null : b.find("users", "email", email.trim());
            if (user == null) {
                throw new Backend.Fail(404, "No user has that e-mail address.");
            }
            JsonObject request = new JsonObject();
            request.addProperty("user", user.get("pk").getAsInt());
            b.insert("password_resets", request);
            JsonObject reply = new JsonObject();
            reply.addProperty("detail", "Password reset e-mail has been sent.");
            return reply;
        });
    }

    /** The user as the app reads it: no password, team and organisation by name. */
    static JsonObject profile(Backend b, JsonObject user) {
        JsonObject reply = user.deepCopy();
        reply.remove("password");
        reply.addProperty("profile_pic", b.imageUrl(user.get("profile_pic").getAsString()));
        JsonObject team = b.find("teams", "pk", user.get("team").getAsInt());
        reply.addProperty("team", team == null ? null : team.get("name").getAsString());
        JsonObject organisation = b.find("organisations", "pk", user.get("organisation").getAsInt());
        reply.addProperty("organisation", organisation.get("name").getAsString());
        reply.add("directories", Checkin.directories(b, organisation.get("pk").getAsInt()));
        return reply;
    }

    private Auth() {
    }
}
