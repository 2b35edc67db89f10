package retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import HttpRequest.AsyncRequest;
import application.AppTestCase;

public class RestServiceTest extends AppTestCase {

    @Test
    public void singleCallsStillWorkAfterTheBaseUrlChanges() {
        RestService.getInstance(RuntimeEnvironment.getApplication());
        RestService.changeApiBaseUrl(backend.url());
        backend.sessions.put("kept", 1);
        assertFalse(RestService.getInstance(RuntimeEnvironment.getApplication()).fetchSleepTrackerConfigRx("Token kept").blockingGet().isSleepTrackerStatus());
    }

    @Test
    public void aCancelledRequestAnswersItsListener() {
        String[] answer = new String[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AsyncRequest(activity, response -> answer[0] = response, 1, new ArrayList<>()).onCancelled("cancelled");
        assertEquals("cancelled", answer[0]);
    }
}
