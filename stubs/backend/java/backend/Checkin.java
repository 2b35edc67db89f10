// Stand-in backend: facility categories, facilities and their check-ins, event check-ins by code, directories.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

/** category/, facilities, facility-checkin/, event-checkin/, directory_listings/{pk}/. */
class Checkin {

    static void register(Backend b) {
        b.on("GET", "category/", r -> {
            r.user();
            return results(b.table("facility_categories"));
        });
        b.on("GET", "facilities", r -> {
            r.user();
            String category = r.value("category");
            String search = r.value("search") == null ? "" : r.value("search").trim().toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement row : b.table("facilities")) {
                JsonObject facility = row.getAsJsonObject();
                if ((category == null || category.equals(facility.get("category").getAsString()))
                        && facility.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                    found.add(facility);
                }
            }
            return results(found);
        });
        b.on("POST", "facility-checkin/", r -> {
            JsonObject user = r.user();
            JsonObject facility = r.value("facility") == null ? null : b.find("facilities", "pk", r.value("facility"));
            if (facility == null) {
                throw new Backend.Fail(404, "No such facility.");
            }
            String today = LocalDate.now().toString();
            for (JsonObject done : b.where("facility_checkins", "user", user.get("pk").getAsInt())) {
                if (done.get("facility").getAsInt() == facility.get("pk").getAsInt() && done.get("date").getAsString().equals(today)) {
                    throw new Backend.Fail(400, "You have already checked in here today.");
                }
            }
            JsonObject checkin = new JsonObject();
            checkin.addProperty("user", user.get("pk").getAsInt());
            checkin.addProperty("facility", facility.get("pk").getAsInt());
            checkin.addProperty("date", today);
            checkin.addProperty("points", facility.get("points").getAsInt());
            return b.insert("facility_checkins", checkin);
        });
        b.on("GET", "directory_listings/{pk}/", r -> {
            JsonObject user = r.user();
            JsonObject directory = b.find("directories", "pk", r.params.get("pk"));
            if (directory == null || directory.get("organisation").getAsInt() != user.get("organisation").getAsInt()) {
                throw new Backend.Fail(404, "Not found.");
            }
            JsonObject reply = results(b.where("directory_listings", "directory", directory.get("pk").getAsInt()));
            reply.addProperty("name", directory.get("name").getAsString());
            return reply;
        });
    }

    /** The organisation's directories, as the sign-in reply lists them for the side menu. */
    static JsonArray directories(Backend b, int organisation) {
        JsonArray list = new JsonArray();
        for (JsonObject directory : b.where("directories", "organisation", organisation)) {
            list.add(directory);
        }
        return list;
    }

    static JsonObject results(Iterable<? extends JsonElement> rows) {
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        JsonObject reply = new JsonObject();
        reply.addProperty("count", list.size());
        reply.add("results", list);
        return reply;
    }

    /** An event check-in by its code alone (the drawer's check-in screen sends event 0). */
    static JsonObject checkInByCode(Backend b, Backend.Request r) {
        JsonObject user = r.user();
        String code = r.value("password") == null ? "" : r.value("password").trim();
        JsonObject event = null;
        for (JsonElement row : b.table("events")) {
            JsonObject candidate = row.getAsJsonObject();
            if (!code.isEmpty() && candidate.has("password") && code.equals(candidate.get("password").getAsString())) {
                event = candidate;
            }
        }
        if (event == null) {
            throw new Backend.Fail(400, "The check-in code is not right.");
        }
        for (JsonObject done : b.where("event_checkins", "user", user.get("pk").getAsInt())) {
            if (done.get("event").getAsInt() == event.get("pk").getAsInt()) {
                throw new Backend.Fail(400, "You have already checked in to this event.");
            }
        }
        JsonObject checkin = new JsonObject();
        checkin.addProperty("user", user.get("pk").getAsInt());
        checkin.addProperty("event", event.get("pk").getAsInt());
        checkin.addProperty("points", event.has("point_reward") ? event.get("point_reward").getAsInt() : 0);
        return b.insert("event_checkins", checkin);
    }

    private Checkin() {
    }
}
