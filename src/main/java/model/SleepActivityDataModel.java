package model;

import java.util.List;

/**
 * Body of activities/bulk/: the sleep records to upload.
 */
public class SleepActivityDataModel {

    private List<SleepActivity> activities;

    public void setActivities(List<SleepActivity> activities) {
        this.activities = activities;
    }
}
