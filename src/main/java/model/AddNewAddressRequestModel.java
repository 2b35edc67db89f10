package model;

/**
 * Body of the addresses/ POST that adds an address.
 */
public class AddNewAddressRequestModel {
}
