package model;

/**
 * Reply of the addresses/ POST that adds an address: the address as stored.
 */
public class AddedAddressesModel extends AddNewAddressRequestModel {

    private int pk;

    public int getPk() {
        return pk;
    }
}
