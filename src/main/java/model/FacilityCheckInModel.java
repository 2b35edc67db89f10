package model;

/**
 * Reply of facility-checkin/: the check-in stored, with the points it earned.
 */
public class FacilityCheckInModel {

    private int points;

    public int getPoints() {
        return points;
    }
}
