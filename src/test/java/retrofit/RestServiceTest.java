/*
 * After the API base URL is switched to the fake backend, a single request through the shared
 * RestService instance must reach it with a token the backend knows.
 */
package retrofit;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import application.AppTestCase;

public class RestServiceTest extends AppTestCase {

    @Test
    public void singleCallsStillWorkAfterTheBaseUrlChanges() {
        // The instance is created before the URL changes, so the request below goes through an
        // instance that already existed when the URL was switched.
        RestService.getInstance(RuntimeEnvironment.getApplication());
        RestService.changeApiBaseUrl(backend.url());
        backend.sessions.put("kept", 1);
        assertFalse(RestService.getInstance(RuntimeEnvironment.getApplication()).fetchSleepTrackerConfigRx("Token kept").blockingGet().isSleepTrackerStatus());
    }
}
