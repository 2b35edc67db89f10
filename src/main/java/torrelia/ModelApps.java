package torrelia;

/**
 * One row of ConnectAppsAdapter: the tracker's icon, its check mark and whether it is picked.
 */
public class ModelApps {
    public int trackerIcon;
    public int checkMarkIcon;
    public boolean isSelected;
}
