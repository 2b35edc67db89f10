package checkin;

/**
 * Reports a tapped facility category; MainActivity opens that category's facility list.
 */
public interface FacilityClickListener {

    interface OnFacilityNameClick {
        void passData(Integer categoryPk, String categoryName);
    }
}
