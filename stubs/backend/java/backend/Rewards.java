// Stand-in backend: rewards, their redemption against the user's points, and delivery addresses.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * rewards/ (pages), rewards/upcoming/, rewards/last_updated/, rewards/{pk}/, rewards/redemption/,
 * redemption/ and redemption/{pk}/, addresses/ (list, add, delete) and addresses/postal_address.
 * The points to spend are those the dashboard counts (one per hundred steps, Leaderboard.points)
 * less the points of the user's redemptions.
 */
class Rewards {

    static final int PAGE_SIZE = 10;

    static void register(Backend b) {
        b.on("GET", "rewards/", r -> {
            JsonObject user = r.user();
            int page = r.value("page") == null ? 1 : Integer.parseInt(r.value("page"));
            JsonObject reply = page(b, open(b, user, true), page, b.url() + "rewards/");
            reply.addProperty("points", balance(b, user));
            return reply;
        });
        b.on("GET", "rewards/upcoming/", r -> {
            JsonArray upcoming = new JsonArray();
            open(b, r.user(), false).forEach(upcoming::add);
            return upcoming;
        });
        b.on("GET", "rewards/last_updated/", r -> {
            JsonObject user = r.user();
            String last = "";
            for (JsonObject reward : b.where("rewards", "organisation", user.get("organisation").getAsInt())) {
                last = max(last, reward.get("updated_date").getAsString());
            }
            for (JsonObject redemption : b.where("redemptions", "user", user.get("pk").getAsInt())) {
                last = max(last, redemption.get("created").getAsString());
            }
            return new JsonPrimitive(last);
        });
        b.on("GET", "rewards/{pk}/", r -> reward(b, r.user(), r.params.get("pk")));
        b.on("POST", "rewards/redemption/", r -> {
            JsonObject user = r.user();
            JsonObject reward = reward(b, user, r.value("reward"));
            JsonObject address = address(b, user, r.value("address"));
            if (LocalDate.parse(reward.get("start_date").getAsString()).isAfter(LocalDate.now())) {
                throw new Backend.Fail(400, "This reward opens on " + reward.get("start_date").getAsString() + ".");
            }
            long points = reward.get("points").getAsLong();
            long balance = balance(b, user);
            if (points > balance) {
                throw new Backend.Fail(400, "Not enough points: the reward needs " + points + ", you have " + balance + ".");
            }
            JsonObject redemption = new JsonObject();
            redemption.addProperty("user", user.get("pk").getAsInt());
            redemption.addProperty("reward", reward.get("pk").getAsInt());
            redemption.addProperty("reward_name", reward.get("name").getAsString());
            redemption.addProperty("points", points);
            redemption.addProperty("address", address.get("pk").getAsInt());
            redemption.addProperty("date", LocalDate.now().toString());
            redemption.addProperty("created", Instant.now().toString());
            redemption.addProperty("status", "Processing");
            b.insert("redemptions", redemption);
            JsonObject reply = redemption.deepCopy();
            reply.addProperty("remaining_points", balance - points);
            return reply;
        });
        b.on("GET", "redemption/", r -> {
            JsonObject user = r.user();
            JsonArray results = new JsonArray();
            b.where("redemptions", "user", user.get("pk").getAsInt()).forEach(results::add);
            JsonObject reply = new JsonObject();
            reply.addProperty("points", balance(b, user));
            reply.add("results", results);
            return reply;
        });
        b.on("GET", "redemption/{pk}/", r -> {
            JsonObject user = r.user();
            JsonObject redemption = b.find("redemptions", "pk", r.params.get("pk"));
            if (redemption == null || redemption.get("user").getAsInt() != user.get("pk").getAsInt()) {
                throw new Backend.Fail(404, "Not found.");
            }
            JsonObject reply = redemption.deepCopy();
            reply.add("address", b.find("addresses", "pk", redemption.get("address").getAsInt()));
            return reply;
        });
        b.on("GET", "addresses/", r -> {
            JsonArray results = new JsonArray();
            b.where("addresses", "user", r.user().get("pk").getAsInt()).forEach(results::add);
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            return reply;
        });
        b.on("GET", "addresses/postal_address", r -> {
            r.user();
            String zip = r.value("zip") == null ? "" : r.value("zip").trim();
            JsonObject found = b.find("postal_codes", "postal_code", zip);
            if (zip.isEmpty() || found == null) {
                throw new Backend.Fail(404, "No address is known for the postal code " + zip + ".");
            }
            return found;
        });
        b.on("POST", "addresses/", r -> {
            JsonObject user = r.user();
            JsonObject address = r.json();
            for (String field : new String[]{"name", "postal_code", "street"}) {
                if (!address.has(field) || address.get(field).isJsonNull() || address.get(field).getAsString().trim().isEmpty()) {
                    throw new Backend.Fail(400, field + " is required.");
                }
            }
            address.remove("pk");
            address.addProperty("user", user.get("pk").getAsInt());
            r.status = 201;
            return b.insert("addresses", address);
        });
        b.on("DELETE", "addresses/{pk}/", r -> {
            b.table("addresses").remove(address(b, r.user(), r.params.get("pk")));
            r.status = 204;
            return JsonNull.INSTANCE;
        });
    }

    /** Points earned (Leaderboard.points, as the leaderboard counts them) less those redeemed. */
    static long balance(Backend b, JsonObject user) {
        long spent = 0;
        for (JsonObject redemption : b.where("redemptions", "user", user.get("pk").getAsInt())) {
            spent += redemption.get("points").getAsLong();
        }
        return Leaderboard.points(b, user) - spent;
    }

    /** The organisation's rewards that have started (open) or not yet (upcoming). */
    static List<JsonObject> open(Backend b, JsonObject user, boolean started) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject reward : b.where("rewards", "organisation", user.get("organisation").getAsInt())) {
            if (LocalDate.parse(reward.get("start_date").getAsString()).isAfter(LocalDate.now()) != started) {
                found.add(reward);
            }
        }
        return found;
    }

    static JsonObject page(Backend b, List<JsonObject> rows, int page, String url) {
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            results.add(rows.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("count", rows.size());
        reply.addProperty("next", page * PAGE_SIZE < rows.size() ? url + "?page=" + (page + 1) : null);
        reply.add("results", results);
        return reply;
    }

    static JsonObject reward(Backend b, JsonObject user, String pk) {
        JsonObject reward = pk == null ? null : b.find("rewards", "pk", pk);
        if (reward == null || reward.get("organisation").getAsInt() != user.get("organisation").getAsInt()) {
            throw new Backend.Fail(404, "No such reward.");
        }
        return reward;
    }

    static JsonObject address(Backend b, JsonObject user, String pk) {
        JsonObject address = pk == null ? null : b.find("addresses", "pk", pk);
        if (address == null || address.get("user").getAsInt() != user.get("pk").getAsInt()) {
            throw new Backend.Fail(404, "Choose one of your delivery addresses.");
        }
        return address;
    }

    static String max(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    private Rewards() {
    }
}
