package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of notifications/, with the replies of marking one read and deleting one.
 */
public class NotifyModel {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        private int pk;
        private String message;
        private String created;
        @SerializedName("is_read")
        private boolean read;

        public int getPk() {
            return pk;
        }

        public String getMessage() {
            return message;
        }

        public String getCreated() {
            return created;
        }

        public boolean isRead() {
            return read;
        }
    }

    /**
     * The notification that was marked read. event and reward hold the pk it points at, or null.
     */
    public static class ReadNotification {

        private int pk;
        private String message;
        @SerializedName("image")
        private String img;
        private String url;
        private Integer event;
        private Integer reward;

        public int getPk() {
            return pk;
        }

        public String getMessage() {
            return message;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }

        public Integer getEvent() {
            return event;
        }

        public Integer getReward() {
            return reward;
        }
    }

    public static class DeleteNotification {
    }
}
