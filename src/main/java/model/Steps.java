package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of steps-bulk/ and steps-bulk/correct/: {"steplist":[{"steps":..,"start_time":..}, ..]}
 * plus the device description. Values left unset are not sent.
 */
public class Steps {

    public String device_info;
    @SerializedName("steplist")
    private List<StepsData> stepsList;

    public void setStepsList(List<StepsData> stepsList) {
        this.stepsList = stepsList;
    }

    /**
     * An inner class, as its callers build it through a Steps instance.
     */
    public class StepsData {

        private String steps;
        private String start_time;
        private Integer total_distance;
        private Integer total_calories;
        private Integer duration;

        public void setSteps(String steps) {
            this.steps = steps;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setTotal_distance(int total_distance) {
            this.total_distance = total_distance;
        }

        public void setTotal_calories(int total_calories) {
            this.total_calories = total_calories;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
