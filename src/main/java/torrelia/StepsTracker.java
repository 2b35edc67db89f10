/*
 * Holds a step counter's name, its two icon resources, and the selected and connected flags that
 * StepsActivityAdapterChild reads to choose between imageEnabled and imageDisabled.
 */
package torrelia;

/**
 * A step counter (Fitbit, Google Fit, ...) in the trackers screen.
 */
public class StepsTracker {
    public String name;
    public Integer imageDisabled;
    public Integer imageEnabled;
    public boolean selected;
    public boolean connected;

    public StepsTracker(String name, Integer imageDisabled, Integer imageEnabled, boolean selected, boolean connected) {
        this.name = name;
        this.imageDisabled = imageDisabled;
        this.imageEnabled = imageEnabled;
        this.selected = selected;
        this.connected = connected;
    }
}
