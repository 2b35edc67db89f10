// Stand-in backend: the user's notifications, the chat token and the users chat is on for.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/** notifications/ (GET), notifications/{pk}/ (DELETE), notifications/{pk}/mark_read/ (PUT), users/current/get_chat_token/ and users/?chat=1. */
class Notifications {

    static void register(Backend b) {
        b.on("GET", "notifications/", r -> {
            List<JsonObject> rows = b.where("notifications", "user", r.user().get("pk").getAsInt());
            JsonArray results = new JsonArray();
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject row = rows.get(i).deepCopy();
                row.add("created", row.get("date"));
                results.add(row);
            }
            return Checkin.results(results);
        });
        b.on("PUT", "notifications/{pk}/mark_read/", r -> {
            JsonObject row = own(b, r);
            row.addProperty("is_read", true);
            return row;
        });
        b.on("DELETE", "notifications/{pk}/", r -> {
            b.table("notifications").remove(own(b, r));
            return new JsonObject();
        });
        b.on("GET", "users/current/get_chat_token/", r -> {
            JsonObject token = new JsonObject();
            token.addProperty("user", r.user().get("pk").getAsInt());
            token.addProperty("token", Backend.newToken());
            b.insert("chat_tokens", token);
            return token;
        });
        b.on("GET", "users/", r -> {
            JsonObject user = r.user();
            JsonArray results = new JsonArray();
            for (JsonObject member : b.where("users", "organisation", user.get("organisation").getAsInt())) {
                boolean chat = member.has("applozic_key") && !member.get("applozic_key").getAsString().isEmpty();
                if (!"1".equals(r.value("chat")) || chat && member != user) {
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"pk", "first_name", "last_name", "profile_pic"}) {
                        row.add(key, member.get(key));
                    }
                    row.addProperty("profile_pic", b.imageUrl(member.get("profile_pic").getAsString()));
                    results.add(row);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            return reply;
        });
    }

    /** The signed-in user's notification of the path's pk; 404 for another's. */
    private static JsonObject own(Backend b, Backend.Request r) {
        JsonObject notification = b.find("notifications", "pk", r.params.get("pk"));
        if (notification == null || notification.get("user").getAsInt() != r.user().get("pk").getAsInt()) {
            throw new Backend.Fail(404, "Not found.");
        }
        return notification;
    }

    private Notifications() {
    }
}
