package com.ixsanex.sdk.model;

/**
 * The user's settings: weight unit and the language the login page is shown in.
 */
public class IxsanexSetting {
    private String weightUnit;
    private String language;

    public IxsanexSetting(String weightUnit, String language) {
        this.weightUnit = weightUnit;
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
