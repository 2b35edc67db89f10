/*
 * Gson reads the results array into one Result per event. When readers serialize it back, the
 * annotations apply in that direction too, so the snake_case keys reappear exactly as received.
 * Primitive fields turn missing keys into 0 or false.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of events/. Its readers turn it back into JSON and read each event by key, so the fields
 * carry those keys and need no getters.
 */
public class EventDetailModel {

    private List<Result> results;

    public static class Result {

        private int pk;
        private int owner;
        /**
         * Integer rather than int, so an event with no category stays null instead of becoming 0.
         */
        private Integer category;
        private int frequency;
        private int recurrence;
        private String title;
        private String description;
        /**
         * Start, end and RSVP deadline are raw strings with no date parsing.
         */
        private String start;
        private String end;
        @SerializedName("rsvp_deadline")
        private String rsvpDeadline;
        private int capacity;
        @SerializedName("rsvp_count")
        private int rsvpCount;
        /**
         * Coordinates are strings passed through as received rather than numbers.
         */
        private String lat;
        private String lng;
        private String address1;
        private String address2;
        /**
         * The reward is a string, not a number, in both directions.
         */
        @SerializedName("point_reward")
        private String pointReward;
        @SerializedName("point_of_contact")
        private String pointOfContact;
        @SerializedName("point_of_contact_name")
        private String pointOfContactName;
        @SerializedName("point_of_contact_address")
        private String pointOfContactAddress;
        @SerializedName("point_of_contact_phone")
        private String pointOfContactPhone;
        private String password;
        @SerializedName("img_detail_url")
        private String imgDetailUrl;
        /**
         * These flags default to false when their key is missing, so a reader cannot tell an
         * absent key from false.
         */
        @SerializedName("has_rsvp")
        private boolean hasRsvp;
        @SerializedName("has_password")
        private boolean hasPassword;
        @SerializedName("qr_code")
        private boolean qrCode;
        @SerializedName("has_checkin")
        private boolean hasCheckin;
    }
}
