/*
 * Checks that cancelling an AsyncRequest hands the cancellation value straight to its response
 * listener.
 */
package HttpRequest;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import application.AppTestCase;

public class AsyncRequestTest extends AppTestCase {

    @Test
    public void aCancelledRequestAnswersItsListener() {
        String[] answer = new String[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The one-element array lets the lambda record the answer, because a lambda can only
        // capture effectively final locals.
        new AsyncRequest(activity, response -> answer[0] = response, 1, new ArrayList<>()).onCancelled("cancelled");
        assertEquals("cancelled", answer[0]);
    }
}
