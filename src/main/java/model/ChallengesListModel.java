/*
 * Gson reads the reply into three lists of Challenge keyed upcoming, ongoing and completed. Each
 * Challenge holds its text, its status, raw start and end time strings and two image strings.
 * Being a non-static inner class, a Challenge is tied to an enclosing ChallengesListModel
 * instance.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of challenges: the organisation's challenges in three sections.
 */
public class ChallengesListModel {

    /**
     * Gson leaves a list null rather than empty when the reply omits its key, so callers must
     * check each of the three.
     */
    private List<Challenge> upcoming;
    private List<Challenge> ongoing;
    private List<Challenge> completed;

    public List<Challenge> getUpcoming() {
        return upcoming;
    }

    public List<Challenge> getOngoing() {
        return ongoing;
    }

    public List<Challenge> getCompleted() {
        return completed;
    }

    /**
     * An inner class, as its callers build it through a ChallengesListModel instance.
     */
    public class Challenge {

        private String name;
        /**
         * The status is kept as the raw string the server sends; no fixed set of values is
         * enforced here.
         */
        private String status;
        private String description;
        private String rules;
        private String icon;
        /**
         * Start and end times are not parsed here, so their format is whatever the server sends.
         */
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;
        /**
         * Image references are stored as received under display_img_url and org_logo.
         */
        @SerializedName("display_img_url")
        private String displayImgUrl;
        @SerializedName("org_logo")
        private String orgLogo;

        public String getName() {
            return name;
        }

        /**
         * The only setter in Challenge; it lets a caller replace the parsed name.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getStatus() {
            return status;
        }

        public String getDescription() {
            return description;
        }

        public String getRules() {
            return rules;
        }

        public String getIcon() {
            return icon;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getDisplayImgUrl() {
            return displayImgUrl;
        }

        public String getOrgLogo() {
            return orgLogo;
        }
    }
}
