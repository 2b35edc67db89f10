package ellanor;

/**
 * Told by HeightManager once a valid height has been stored in AppSettings.
 */
public interface IHeightManagerObserver {
    void onHeightSaved();
}
