package model;

/**
 * Reply of addresses/: the user's addresses.
 */
public class AddressesModel {
}
