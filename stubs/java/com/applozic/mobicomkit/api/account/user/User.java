// Stand-in for Applozic's login user model.
package com.applozic.mobicomkit.api.account.user;

public class User {

    public enum AuthenticationType {
        CLIENT((short) 0), APPLOZIC((short) 1);

        private final short value;

        AuthenticationType(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }
    }

    private String userId, displayName, email, password;
    private short authenticationTypeId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public short getAuthenticationTypeId() {
        return authenticationTypeId;
    }

    public void setAuthenticationTypeId(short authenticationTypeId) {
        this.authenticationTypeId = authenticationTypeId;
    }
}
