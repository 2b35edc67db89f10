package model;

/**
 * Reply of addresses/postal_address: the address of a postal code.
 */
public class PostalDataModel {

    private String street;
    private String building;
    private String city;

    public String getStreet() {
        return street;
    }

    public String getBuilding() {
        return building;
    }

    public String getCity() {
        return city;
    }
}
