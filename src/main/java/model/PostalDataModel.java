package model;

/**
 * Reply of addresses/postal_address: the address of a postal code.
 */
public class PostalDataModel {
}
