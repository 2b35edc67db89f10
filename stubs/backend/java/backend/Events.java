// Stand-in backend: events (create, edit, list), RSVP, check-in, photos and feedback answers.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** events/, events/categories/, rsvp/, event-checkin/, event_photos/, event_galleries/, answers/. */
class Events {

    static final int PAGE_SIZE = 10;
    /** How near (metres) a location check-in must be to the event's place. */
    static final double CHECKIN_RADIUS = 500;
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd MMM yyyy hh:mm a", Locale.ENGLISH);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    static void register(Backend b) {
        b.on("GET", "events/categories/", r -> {
            r.user();
            return b.table("event_categories");
        });
        b.on("GET", "events/", r -> {
            JsonObject user = r.user();
            JsonArray results = new JsonArray();
            String category = r.value("category_pk");
            for (JsonObject event : b.where("events", "organisation", user.get("organisation").getAsInt())) {
                if (category == null || category.isEmpty() || category.equals(text(event, "category"))) {
                    results.add(shown(b, event, user));
                }
            }
            return Checkin.results(results);
        });
        b.on("POST", "events/", r -> {
            JsonObject user = r.user();
            JsonObject event = new JsonObject();
            event.addProperty("owner", user.get("pk").getAsInt());
            event.addProperty("organisation", user.get("organisation").getAsInt());
            event.addProperty("qr_code", false);
            fill(b, r, event);
            return b.insert("events", event);
        });
        b.on("PATCH", "events/{pk}/", r -> {
            JsonObject user = r.user();
            JsonObject event = event(b, r.params.get("pk"));
            if (event.get("owner").getAsInt() != user.get("pk").getAsInt()) {
                throw new Backend.Fail(403, "You do not have permission to perform this action.");
            }
            fill(b, r, event);
            return event;
        });

        b.on("POST", "rsvp/", r -> {
            JsonObject user = r.user();
            JsonObject event = event(b, r.value("event"));
            int pk = user.get("pk").getAsInt();
            JsonObject reply = new JsonObject();
            int capacity = has(event, "capacity") ? event.get("capacity").getAsInt() : 0;
            if (rsvp(b, event, pk) != null) {
                reply.addProperty("detail", "You have already RSVPed to this event.");
            } else if (capacity > 0 && b.where("rsvps", "event", event.get("pk").getAsInt()).size() >= capacity) {
                reply.addProperty("detail", "Sorry, this event is fully booked.");
            } else if (has(event, "rsvp_deadline") && LocalDate.now().isAfter(LocalDate.parse(text(event, "rsvp_deadline")))) {
                reply.addProperty("detail", "Sorry, the RSVP deadline has passed.");
            } else {
                JsonObject row = new JsonObject();
                row.addProperty("event", event.get("pk").getAsInt());
                row.addProperty("user", pk);
                return b.insert("rsvps", row);
            }
            return reply;
        });
        b.on("DELETE", "rsvp/{pk}/", r -> {
            JsonObject user = r.user();
            JsonObject row = rsvp(b, event(b, r.params.get("pk")), user.get("pk").getAsInt());
            if (row == null) {
                throw new Backend.Fail(404, "You have not RSVPed to this event.");
            }
            b.table("rsvps").remove(row);
            return JsonNull.INSTANCE;
        });

        b.on("POST", "event-checkin/", r -> {
            if (r.value("event") == null || r.value("event").equals("0")) {
                return Checkin.checkInByCode(b, r);
            }
            JsonObject user = r.user();
            JsonObject event = event(b, r.value("event"));
            int pk = user.get("pk").getAsInt();
            JsonObject reply = new JsonObject();
            LocalDate today = LocalDate.now();
            LocalDate start = local(text(event, "start")).toLocalDate();
            LocalDate end = local(text(event, "end")).toLocalDate();
            String password = r.value("password");
            if (checkin(b, event, pk) != null) {
                reply.addProperty("detail", "You have already checked in to this event.");
            } else if (today.isBefore(start) || today.isAfter(end)) {
                reply.addProperty("detail", "Checkin only allowed on " + start.format(DAY));
            } else if (password != null) {
                if (!password.equals(text(event, "password"))) {
                    reply.addProperty("detail", "Incorrect password.");
                }
            } else if (!text(event, "password").isEmpty()) {
                reply.addProperty("detail", "This event needs its password.");
            } else if (!"successful".equals(r.value("force")) && !has(event, "lat")
                    || !"successful".equals(r.value("force")) && distance(event, r.value("lat"), r.value("lng")) > CHECKIN_RADIUS) {
                reply.addProperty("detail", "Oops... You are not at the check-in location.");
            }
            if (reply.has("detail")) {
                return reply;
            }
            JsonObject row = new JsonObject();
            row.addProperty("event", event.get("pk").getAsInt());
            row.addProperty("user", pk);
            row.addProperty("date", today.toString());
            return b.insert("event_checkins", row);
        });

        b.on("GET", "event_photos/", r -> photos(b, r, "event_photos/"));
        b.on("GET", "event_galleries/", r -> photos(b, r, "event_galleries/"));
        b.on("POST", "event_galleries/{pk}/upload/", r -> {
            JsonObject user = r.user();
            JsonObject event = event(b, r.params.get("pk"));
            Map<String, String> parts = multipart(r.text);
            if (!parts.containsKey("image")) {
                throw new Backend.Fail(400, "No image was sent.");
            }
            JsonObject photo = new JsonObject();
            photo.addProperty("event", event.get("pk").getAsInt());
            photo.addProperty("user", user.get("pk").getAsInt());
            photo.addProperty("image", b.keep("media/events/", parts.get("image"), r.file("image")));
            photo.addProperty("caption", parts.getOrDefault("caption", ""));
            return b.insert("event_photos", photo);
        });
        b.on("POST", "event_galleries/{pk}/delete_image/", r -> {
            JsonObject user = r.user();
            JsonObject event = event(b, r.params.get("pk"));
            JsonObject photo = b.find("event_photos", "pk", r.value("image_id"));
            if (photo == null || photo.get("event").getAsInt() != event.get("pk").getAsInt()) {
                throw new Backend.Fail(404, "Not found.");
            }
            int me = user.get("pk").getAsInt();
            if (photo.get("user").getAsInt() != me && event.get("owner").getAsInt() != me) {
                throw new Backend.Fail(403, "You can only delete your own photos.");
            }
            b.table("event_photos").remove(photo);
            return new JsonPrimitive("deleted");
        });

        b.on("POST", "answers/", r -> {
            JsonObject user = r.user();
            JsonArray answers;
            try {
                answers = com.google.gson.JsonParser.parseString(r.text).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Backend.Fail(400, "A list of answers is expected.");
            }
            JsonArray stored = new JsonArray();
            for (JsonElement element : answers) {
                JsonObject answer = element.getAsJsonObject().deepCopy();
                answer.addProperty("user", user.get("pk").getAsInt());
                stored.add(b.insert("answers", answer));
            }
            r.status = 201;
            return stored;
        });
    }

    /** Events that the user checked in to, that have ended and whose questions are unanswered. */
    static JsonArray pendingFeedback(Backend b, JsonObject user) {
        JsonArray pending = new JsonArray();
        int pk = user.get("pk").getAsInt();
        for (JsonObject row : b.where("events", "organisation", user.get("organisation").getAsInt())) {
            JsonObject event = event(b, text(row, "pk"));
            JsonObject questionnaire = has(event, "feedback_questionnaire") ? b.find("feedback_questionnaires", "pk", text(event, "feedback_questionnaire")) : null;
            if (questionnaire == null || checkin(b, event, pk) == null || Instant.parse(text(event, "end")).isAfter(Instant.now())) {
                continue;
            }
            boolean answered = false;
            for (JsonObject answer : b.where("answers", "user", pk)) {
                answered |= text(answer, "event").equals(text(event, "pk"));
            }
            if (!answered) {
                JsonObject shown = shown(b, event, user);
                shown.addProperty("image", b.imageUrl(text(event, "img_detail_url")));
                shown.add("feedback_questionnaire", questionnaire);
                pending.add(shown);
            }
        }
        return pending;
    }

    static JsonObject event(Backend b, String pk) {
        JsonObject event = pk == null ? null : b.find("events", "pk", pk);
        if (event == null) {
            throw new Backend.Fail(404, "Not found.");
        }
        if (!has(event, "start")) {
            // seed rows give their day as start_date/end_date and the local time apart
            event.addProperty("start", utc(text(event, "start_date") + " " + text(event, "start_time")));
            event.addProperty("end", utc(text(event, "end_date") + " " + text(event, "end_time")));
            if (has(event, "rsvp_deadline_date")) {
                event.add("rsvp_deadline", event.remove("rsvp_deadline_date"));
            }
        }
        return event;
    }

    /** The event as the app reads it: times in the device's zone, the counts and the user's own state. */
    static JsonObject shown(Backend b, JsonObject stored, JsonObject user) {
        JsonObject event = event(b, text(stored, "pk")).deepCopy();
        int pk = user.get("pk").getAsInt();
        event.addProperty("start", local(text(stored, "start")).format(SHOWN));
        event.addProperty("end", local(text(stored, "end")).format(SHOWN));
        event.addProperty("rsvp_deadline", has(stored, "rsvp_deadline") ? LocalDate.parse(text(stored, "rsvp_deadline")).format(DAY) : "");
        event.addProperty("rsvp_count", b.where("rsvps", "event", text(stored, "pk")).size());
        event.addProperty("has_rsvp", rsvp(b, stored, pk) != null);
        event.addProperty("has_checkin", checkin(b, stored, pk) != null);
        event.addProperty("has_password", !text(stored, "password").isEmpty());
        if (!has(stored, "lat")) {
            event.add("lat", JsonNull.INSTANCE);
            event.add("lng", JsonNull.INSTANCE);
        }
        return event;
    }

    /** Stores the sent fields; the image part is kept as the event's picture. */
    static void fill(Backend b, Backend.Request r, JsonObject event) {
        Map<String, String> parts = multipart(r.text);
        String title = parts.containsKey("title") ? parts.get("title").trim() : text(event, "title");
        if (title.isEmpty()) {
            throw new Backend.Fail(400, "title: This field may not be blank.");
        }
        for (Map.Entry<String, String> part : parts.entrySet()) {
            String value = part.getValue();
            switch (part.getKey()) {
                case "img":
                    if (!value.isEmpty()) {
                        String path = b.keep("media/events/", value, r.file("img"));
                        event.addProperty("img_detail_url", path);
                        event.addProperty("img_thumbnail_url", path);
                    }
                    break;
                case "capacity":
                case "category":
                case "frequency":
                case "recurrence":
                    if (value.isEmpty()) {
                        event.add(part.getKey(), JsonNull.INSTANCE);
                    } else {
                        event.addProperty(part.getKey(), Integer.parseInt(value));
                    }
                    break;
                case "start":
                case "end":
                    event.addProperty(part.getKey(), Instant.parse(value.replace("Z", ":00Z")).toString());
                    break;
                case "lat":
                case "lng":
                case "rsvp_deadline":
                    if (value.isEmpty()) {
                        event.remove(part.getKey());
                    } else {
                        event.addProperty(part.getKey(), value);
                    }
                    break;
                default:
                    event.addProperty(part.getKey(), value);
            }
        }
        if (Instant.parse(text(event, "end")).isBefore(Instant.parse(text(event, "start")))) {
            throw new Backend.Fail(400, "end: The event must end after it starts.");
        }
    }

    /** A page of an event's photos, newest first: event_pk and page in the query. */
    static JsonObject photos(Backend b, Backend.Request r, String path) {
        r.user();
        String eventPk = r.value("event_pk");
        List<JsonObject> all = b.where("event_photos", "event", event(b, eventPk).get("pk").getAsInt());
        int page = r.value("page") == null ? 1 : Integer.parseInt(r.value("page"));
        JsonArray results = new JsonArray();
        for (int i = all.size() - 1 - (page - 1) * PAGE_SIZE; i >= 0 && results.size() < PAGE_SIZE; i--) {
            JsonObject photo = all.get(i).deepCopy();
            photo.addProperty("image", b.imageUrl(text(photo, "image")));
            results.add(photo);
        }
        JsonObject reply = new JsonObject();
        String base = b.url() + path + "?event_pk=" + eventPk + "&page=";
        reply.addProperty("count", all.size());
        reply.addProperty("next", page * PAGE_SIZE < all.size() ? base + (page + 1) : null);
        reply.addProperty("previous", page > 1 ? base + (page - 1) : null);
        reply.add("results", results);
        return reply;
    }

    /** The form parts of a multipart body: text parts by value, file parts by file name. */
    static Map<String, String> multipart(String body) {
        Map<String, String> parts = new LinkedHashMap<>();
        int eol = body.indexOf("\r\n");
        if (!body.startsWith("--") || eol < 0) {
            throw new Backend.Fail(400, "A multipart body is expected.");
        }
        String boundary = "\r\n" + body.substring(0, eol);
        for (String part : ("\r\n" + body).split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), file.find() ? file.group(1) : part.substring(head + 4));
            }
        }
        return parts;
    }

    static JsonObject rsvp(Backend b, JsonObject event, int user) {
        for (JsonObject row : b.where("rsvps", "event", text(event, "pk"))) {
            if (row.get("user").getAsInt() == user) {
                return row;
            }
        }
        return null;
    }

    static JsonObject checkin(Backend b, JsonObject event, int user) {
        for (JsonObject row : b.where("event_checkins", "event", text(event, "pk"))) {
            if (row.get("user").getAsInt() == user) {
                return row;
            }
        }
        return null;
    }

    /** Metres between the event's place and the given coordinates (haversine). */
    static double distance(JsonObject event, String lat, String lng) {
        if (lat == null || lng == null) {
            return Double.MAX_VALUE;
        }
        double lat1 = Math.toRadians(Double.parseDouble(text(event, "lat")));
        double lat2 = Math.toRadians(Double.parseDouble(lat));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(Double.parseDouble(lng) - Double.parseDouble(text(event, "lng")));
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String utc(String localDateTime) {
        return LocalDateTime.parse(localDateTime.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toString();
    }

    static LocalDateTime local(String instant) {
        return LocalDateTime.ofInstant(Instant.parse(instant), ZoneId.systemDefault());
    }

    static boolean has(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() && !row.get(key).getAsString().isEmpty();
    }

    static String text(JsonObject row, String key) {
        return has(row, key) ? row.get(key).getAsString() : "";
    }

    private Events() {
    }
}
