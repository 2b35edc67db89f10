package model;

/**
 * Reply of event-checkin/. A detail is the server's reason for refusing the check-in.
 */
public class EventCheckInModel {

    private String detail;

    public String getDetail() {
        return detail;
    }
}
