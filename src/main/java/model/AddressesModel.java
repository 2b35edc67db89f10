package model;

import java.util.List;

/**
 * Reply of addresses/: the user's addresses.
 */
public class AddressesModel {

    private List<AddedAddressesModel> results;

    public List<AddedAddressesModel> getResults() {
        return results;
    }
}
