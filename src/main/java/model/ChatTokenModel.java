/*
 * Holds the single token string read from the reply, null if the key is absent.
 */
package model;

/**
 * Reply of users/current/get_chat_token/.
 */
public class ChatTokenModel {

    private String token;

    public String getToken() {
        return token;
    }
}
