// Stand-in backend: steps posted by the app, screenshots of steps, and the challenge list.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * steps-bulk/ and steps-bulk/correct/ (a JSON list of day totals), steps/ (today's total as a
 * form), services/upload_screenshot/ (a multipart screenshot) and challenges.
 */
class Steps {

    static void register(Backend b) {
        Backend.Handler bulk = r -> {
            JsonObject user = r.user();
            int saved = 0;
            for (JsonElement day : r.json().getAsJsonArray("steplist")) {
                JsonObject data = day.getAsJsonObject();
                JsonObject row = save(b, user, data.get("start_time").getAsString(), data.get("steps").getAsLong());
                for (String key : new String[]{"duration", "total_distance", "total_calories"}) {
                    if (data.has(key)) {
                        row.add(key, data.get(key));
                    } else {
                        row.remove(key);
                    }
                }
                saved++;
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("saved", saved);
            return reply;
        };
        b.on("POST", "steps-bulk/", bulk);
        b.on("POST", "steps-bulk/correct/", bulk);
        b.on("POST", "steps/", r -> {
            JsonObject user = r.user();
            String steps = r.value("steps");
            String startTime = r.value("start_time");
            if (steps == null || startTime == null) {
                throw new Backend.Fail(400, "steps and start_time are required.");
            }
            save(b, user, startTime, Long.parseLong(steps.trim()));
            JsonObject reply = new JsonObject();
            reply.addProperty("saved", 1);
            return reply;
        });
        b.on("POST", "services/upload_screenshot/", r -> {
            JsonObject user = r.user();
            JsonObject upload = new JsonObject();
            upload.addProperty("user", user.get("pk").getAsInt());
            upload.addProperty("service_name", r.part("service_name"));
            upload.addProperty("bytes", r.file("screenshot") == null ? 0 : r.file("screenshot").length);
            b.insert("screenshots", upload);
            // The screenshot goes to the organisation's admins by e-mail, when it holds an image.
            JsonObject reply = new JsonObject();
            reply.addProperty("is_email_sent", upload.get("bytes").getAsInt() > 0);
            return reply;
        });
        b.on("GET", "challenges", r -> challenges(b, r.user()));
    }

    /** Keeps the posted total of the day that the start time ("yyyy-MM-dd ...") falls on; returns the day's row. */
    static JsonObject save(Backend b, JsonObject user, String startTime, long steps) {
        String date = startTime.substring(0, 10);
        LocalDate.parse(date);
        int pk = user.get("pk").getAsInt();
        for (JsonObject row : b.where("steps", "user", pk)) {
            if (row.get("date").getAsString().equals(date)) {
                row.addProperty("steps", steps);
                return row;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("user", pk);
        row.addProperty("date", date);
        row.addProperty("steps", steps);
        b.table("steps").add(row);
        return row;
    }

    /** The organisation's challenges by where today falls against their dates. */
    static JsonObject challenges(Backend b, JsonObject user) {
        JsonObject reply = new JsonObject();
        JsonArray upcoming = new JsonArray();
        JsonArray ongoing = new JsonArray();
        JsonArray completed = new JsonArray();
        LocalDate today = LocalDate.now();
        for (JsonObject challenge : b.where("challenges", "organisation", user.get("organisation").getAsInt())) {
            LocalDate start = LocalDate.parse(challenge.get("start_date").getAsString());
            LocalDate end = start.plusDays(challenge.get("days").getAsLong());
            JsonObject item = new JsonObject();
            item.addProperty("pk", challenge.get("pk").getAsInt());
            item.addProperty("name", challenge.get("name").getAsString());
            item.addProperty("description", challenge.get("description").getAsString());
            item.addProperty("rules", challenge.get("rules").getAsString());
            item.addProperty("icon", Events.text(challenge, "icon"));
            item.addProperty("display_img_url", Events.text(challenge, "display_img_url"));
            item.addProperty("org_logo", b.imageUrl(Events.text(challenge, "org_logo")));
            item.addProperty("start_time", start + "T00:00:00Z");
            item.addProperty("end_time", end + "T00:00:00Z");
            JsonArray section = today.isBefore(start) ? upcoming : today.isAfter(end) ? completed : ongoing;
            item.addProperty("status", section == upcoming ? "upcoming" : section == ongoing ? "ongoing" : "completed");
            section.add(item);
        }
        reply.add("upcoming", upcoming);
        reply.add("ongoing", ongoing);
        reply.add("completed", completed);
        return reply;
    }

    private Steps() {
    }
}
