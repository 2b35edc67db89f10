/*
 * Gson fills these fields by name from a reply body; a field the reply does not carry stays null,
 * so each getter may return null.
 */
package com.ixsanex.sdk.model;

import com.google.gson.JsonObject;
import com.ixsanex.sdk.internalmodel.DeveloperSettings;

import java.util.List;

/**
 * Body of every band cloud reply: a status (code 0 is success) and whichever payload the request
 * asked for.
 */
public class GeneralResponse {
    /**
     * ApiClient.post passes a response on only when the status and its code are set, so a non-null
     * response always has a readable getStatus().getCode().
     */
    private Status status;
    private String session;
    private DeveloperSettings developerSettings;
    private List<IxsanexDevice> ixsanexDevices;
    private List<DailyActivity> fitnessDataSyncs;
    private List<WeightData> physicalHistories;
    private List<JsonObject> sleepDataSyncs;

    public Status getStatus() {
        return status;
    }

    public String getSession() {
        return session;
    }

    public DeveloperSettings getDeveloperSettings() {
        return developerSettings;
    }

    public List<IxsanexDevice> getIxsanexDevices() {
        return ixsanexDevices;
    }

    public List<DailyActivity> getFitnessDataSyncs() {
        return fitnessDataSyncs;
    }

    public List<WeightData> getPhysicalHistories() {
        return physicalHistories;
    }

    public List<JsonObject> getSleepDataSyncs() {
        return sleepDataSyncs;
    }

    public static class Status {
        /**
         * Boxed so an absent code stays null instead of becoming 0, which would read as success;
         * ApiClient compares it with equals(0).
         */
        private Integer code;
        private String message;

        public Integer getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
