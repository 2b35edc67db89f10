package com.ixsanex.sdk.internalmodel;

import java.util.List;

/**
 * One alarm slot of a band: time, state and one state per weekday.
 */
public class AlarmItem {
    private final int alarmHour;
    private final int alarmMinute;
    private final String label;
    private final ALARM_STATE alarmState;
    private final List<ALARM_STATE> repeatDays;

    public AlarmItem(int alarmHour, int alarmMinute, String label, ALARM_STATE alarmState, List<ALARM_STATE> repeatDays) {
        this.alarmHour = alarmHour;
        this.alarmMinute = alarmMinute;
        this.label = label;
        this.alarmState = alarmState;
        this.repeatDays = repeatDays;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public ALARM_STATE getAlarmState() {
        return alarmState;
    }

    public List<ALARM_STATE> getRepeatDays() {
        return repeatDays;
    }

    /**
     * Sent to the band as its ordinal.
     */
    public enum ALARM_STATE {
        DISABLE,
        ENABLE
    }
}
