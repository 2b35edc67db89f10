// Stand-in for Applozic's registration/login response.
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {

    private final String message;

    public RegistrationResponse(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
