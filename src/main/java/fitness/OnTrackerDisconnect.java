package fitness;

/**
 * Implemented by the host activity, which stops the on-device step source of the named tracker.
 */
public interface OnTrackerDisconnect {
    void disconnectTracker(String trackerName);
}
