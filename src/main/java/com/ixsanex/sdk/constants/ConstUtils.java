package com.ixsanex.sdk.constants;

/**
 * Values of the user settings used until the server's general settings have been saved.
 */
public class ConstUtils {
    public static final String DEFAULT_WEIGHT = "kg";
    public static final String DEFAULT_LANGUAGE = "en";
}
