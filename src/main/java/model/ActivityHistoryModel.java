/*
 * Gson fills a two-level structure: history_data becomes a list of HistoryDatum, and each day
 * holds its date string and a list of Activity entries. Each entry carries a source, an amount and
 * a duration.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of history/: one entry per day, each with the activities logged on it.
 */
public class ActivityHistoryModel {

    @SerializedName("history_data")
    private List<HistoryDatum> historyData;

    public List<HistoryDatum> getHistoryData() {
        return historyData;
    }

    public static class HistoryDatum {

        private String date;
        private List<Activity> activities;

        public String getDate() {
            return date;
        }

        public List<Activity> getActivities() {
            return activities;
        }

        public static class Activity {

            private String source;
            /**
             * Boxed, so a missing amount or duration reads as null instead of 0, and callers must
             * check before unboxing.
             */
            private Integer amount;
            private Integer duration;

            public String getSource() {
                return source;
            }

            public Integer getAmount() {
                return amount;
            }

            public Integer getDuration() {
                return duration;
            }
        }
    }
}
