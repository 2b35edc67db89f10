package model;

/**
 * Reply of the addresses/ POST that adds an address.
 */
public class AddedAddressesModel {
}
