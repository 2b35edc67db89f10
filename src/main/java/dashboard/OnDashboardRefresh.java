package dashboard;

/**
 * Implemented by MainActivity; the dashboard fragments ask it to reload the dashboard for a day
 * and tell it when the day's step target has been reached.
 */
public interface OnDashboardRefresh {

    /**
     * @param date the day to load, in yyyy-MM-dd form
     */
    void onRefresh(String date);

    void onTargetReached();
}
