package model;

/**
 * Reply of facility-checkin/.
 */
public class FacilityCheckInModel {
}
