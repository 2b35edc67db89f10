/*
 * The caller sets the public fields and Gson serializes them, with postalCode written as
 * postal_code. toString joins the set parts into one display line.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the addresses/ POST that adds an address.
 */
public class AddNewAddressRequestModel {

    public String name;
    @SerializedName("postal_code")
    public String postalCode;
    public String street;
    public String building;
    public String unit;
    public String city;

    /** The address, one line. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name == null ? "" : name);
        // Parts are appended in this order; for example name "Home", unit "#05-12", street "Main
        // St" and a null city give "Home, #05-12, Main St".
        for (String part : new String[]{unit, building, street, city, postalCode}) {
            if (part != null && !part.isEmpty()) {
                // The length check keeps a leading comma off when the name is null or empty.
                text.append(text.length() > 0 ? ", " : "").append(part);
            }
        }
        return text.toString();
    }
}
