package model;

import java.util.List;

/**
 * Reply of services/: the trackers connected to the user's account.
 */
public class ConnectedAppsTokenModel {

    private List<Result> results;

    public List<Result> getResults() {
        return results;
    }

    public static class Result {

        private String name;

        public String getName() {
            return name;
        }
    }
}
