// Stand-in backend: one's own and other users' profiles, their edits, password and history.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

/** users/current/, users/{pk}/, users/current/change_password/ and history/. */
class Profile {

    static void register(Backend b) {
        b.on("GET", "users/current/", r -> shown(b, r.user()));
        // changeProfileVisibility: the form field publicly_visible
        b.on("PATCH", "users/current/", r -> {
            JsonObject user = r.user();
            user.addProperty("publicly_visible", Boolean.parseBoolean(r.value("publicly_visible")));
            return shown(b, user);
        });
        // editProfile / editProfileWithImage (multipart parts), or AsyncRequest's JSON PUT
        b.on("PUT", "users/current/", r -> {
            JsonObject user = r.user();
            JsonObject json = r.text.startsWith("{") ? r.json() : null;
            for (String key : new String[]{"first_name", "last_name", "address", "fitness_mantra"}) {
                String value = json != null ? (json.has(key) ? json.get(key).getAsString() : null) : r.part(key);
                if (value != null) {
                    user.addProperty(key, value.trim());
                }
            }
            if (user.get("first_name").getAsString().isEmpty()) {
                throw new Backend.Fail(400, "first_name: this field may not be blank.");
            }
            byte[] picture = r.file("profile_pic");
            if (picture != null) {
                user.addProperty("profile_pic", b.keep("media/profile_pics/", user.get("pk").getAsInt() + ".jpg", picture));
            }
            return shown(b, user);
        });
        b.on("GET", "users/{pk}/", r -> shown(b, visible(b, r.user(), r.params.get("pk"))));
        // updateUserEmail: one's own address only, and none that another user has
        b.on("PUT", "users/{pk}/", r -> {
            JsonObject user = r.user();
            String email = r.value("email");
            if (!user.get("pk").getAsString().equals(r.params.get("pk"))) {
                throw new Backend.Fail(403, "You may change only your own e-mail address.");
            }
            if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Backend.Fail(400, "email: enter a valid e-mail address.");
            }
            JsonObject other = b.find("users", "email", email.trim());
            if (other != null && other != user) {
                throw new Backend.Fail(400, "A user with that e-mail address already exists.");
            }
            user.addProperty("email", email.trim());
            return shown(b, user);
        });
        b.on("POST", "users/current/change_password/", r -> {
            JsonObject user = r.user();
            if (!user.get("password").getAsString().equals(r.value("old_password"))) {
                throw new Backend.Fail(400, "Your old password was entered incorrectly.");
            }
            String password = r.value("new_password");
            if (password == null || password.length() < 8) {
                throw new Backend.Fail(400, "The new password must have at least 8 characters.");
            }
            user.addProperty("password", password);
            JsonObject reply = new JsonObject();
            reply.addProperty("detail", "Your password has been changed.");
            return reply;
        });
        b.on("POST", "history/", r -> history(b, r.user(), r.value("user"), r.value("from_date"), r.value("to_date")));
    }

    /** The profile as ProfileEditModel reads it. */
    static JsonObject shown(Backend b, JsonObject user) {
        JsonObject reply = Auth.profile(b, user);
        reply.addProperty("get_full_name", (user.get("first_name").getAsString() + " " + user.get("last_name").getAsString()).trim());
        JsonArray teams = new JsonArray();
        teams.add(user.get("team").getAsString());
        reply.add("teams", teams);
        reply.addProperty("emp_id", "E" + user.get("pk").getAsInt());
        reply.addProperty("connected_tracker", user.has("tracker") ? user.get("tracker").getAsString() : "");
        if (!user.has("list_of_activities")) {
            reply.add("list_of_activities", new JsonArray());
        }
        return reply;
    }

    /** Another user of one's organisation, when that user's profile is public. */
    static JsonObject visible(Backend b, JsonObject me, String pk) {
        JsonObject user = b.find("users", "pk", pk);
        if (user == null || user != me && (!user.get("organisation").equals(me.get("organisation"))
                || user.has("publicly_visible") && !user.get("publicly_visible").getAsBoolean())) {
            throw new Backend.Fail(404, "Not found.");
        }
        return user;
    }

    /**
     * Every day from from_date to to_date (yyyy-MM-dd), latest first, each with its steps and their
     * duration as posted and the activities recorded on it (none on a day without either).
     */
    static JsonObject history(Backend b, JsonObject me, String pk, String from, String to) {
        JsonObject user = pk == null ? me : visible(b, me, pk);
        TreeMap<String, JsonArray> days = new TreeMap<>();
        for (LocalDate day = History.date(from); !day.isAfter(History.date(to)); day = day.plusDays(1)) {
            days.put(day.toString(), new JsonArray());
        }
        for (JsonObject row : b.where("steps", "user", user.get("pk").getAsInt())) {
            JsonArray activities = days.get(row.get("date").getAsString());
            if (activities != null) {
                if (activities.size() == 0) {
                    activities.add(steps(0, 0));
                }
                JsonObject day = activities.get(0).getAsJsonObject();
                activities.set(0, steps(day.get("amount").getAsInt() + row.get("steps").getAsInt(),
                        day.get("duration").getAsInt() + (row.has("duration") ? row.get("duration").getAsInt() : 0)));
            }
        }
        for (JsonObject row : b.where("activities", "user", user.get("pk").getAsInt())) {
            JsonArray activities = days.get(row.get("date").getAsString());
            if (activities != null) {
                JsonObject activity = new JsonObject();
                activity.addProperty("source", row.has("activity_type") ? row.get("activity_type").getAsString() : "activity");
                activity.addProperty("amount", row.has("steps") ? (long) Weightloss.number(row.get("steps").getAsString()) : 0);
                activity.add("duration", row.has("minutes") ? row.get("minutes") : row.get("duration"));
                activities.add(activity);
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonArray> day : days.descendingMap().entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("date", day.getKey());
            entry.add("activities", day.getValue());
            data.add(entry);
        }
        JsonObject reply = new JsonObject();
        reply.add("history_data", data);
        return reply;
    }

    private static JsonObject steps(int steps, int duration) {
        JsonObject activity = new JsonObject();
        activity.addProperty("source", "steps");
        activity.addProperty("amount", steps);
        activity.addProperty("duration", duration);
        return activity;
    }

    private Profile() {
    }
}
