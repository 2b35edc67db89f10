/*
 * A plain holder for one row of the trackers list; its public, mutable fields let callers flip
 * selected and connected in place.
 */
package torrelia;

/**
 * An activity tracker (Runkeeper, Strava, ...) in the trackers screen.
 */
public class ActivityTracker {
    public String name;
    /**
     * Image references for the off and on states; the constructor accepts null for either.
     */
    public Integer imageDisabled;
    public Integer imageEnabled;
    public boolean selected;
    public boolean connected;

    public ActivityTracker(String name, Integer imageDisabled, Integer imageEnabled, boolean selected, boolean connected) {
        this.name = name;
        this.imageDisabled = imageDisabled;
        this.imageEnabled = imageEnabled;
        this.selected = selected;
        this.connected = connected;
    }
}
