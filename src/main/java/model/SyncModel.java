/*
 * Gson-filled reply carrying only the server's message text.
 */
package model;

/**
 * Reply of services/sync/.
 */
public class SyncModel {

    private String message;

    public String getMessage() {
        return message;
    }
}
