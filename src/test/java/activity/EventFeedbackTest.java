/*
 * Runs the event feedback flow from the dashboard through each question to the server. Each test
 * signs in by seeding a session, and may first reshape the seeded questionnaire. The answers the
 * backend stored are then checked. Options are chosen by clicking list rows, as a user would.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.evvario.ihp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import application.AppTestCase;
import dashboard.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import utils.SharedDatabase;

public class EventFeedbackTest extends AppTestCase {

    @Before
    public void signIn() {
        // Seeds a session for user 1 and stores its token, so the app starts signed in without the
        // login form.
        backend.sessions.put("ana-token", 1);
        SharedDatabase.getInstance(RuntimeEnvironment.getApplication()).setPreferenceValue("token", "ana-token");
    }

    /** The dashboard after sign-in offers the feedback of an attended event; Next opens its questions. */
    private EventFeedbackActivity openFeedback() {
        // Reruns MyApplication.onCreate over the stored settings, as a fresh process would.
        startProcess();
        MainActivity main = launch(MainActivity.class, new Intent().putExtra("isFromLogin", true));
        EventFeedBackStartUpActivity start = launch(EventFeedBackStartUpActivity.class, nextStarted(main, EventFeedBackStartUpActivity.class));
        assertEquals("Health Talk", start.titleView.getText().toString());
        start.nextButton.performClick();
        return launch(EventFeedbackActivity.class, nextStarted(start, EventFeedbackActivity.class));
    }

    @Test
    public void answersGoBackAndForthThenReachTheServerOnce() {
        EventFeedbackActivity feedback = openFeedback();
        pick(feedback, 2);
        feedback.nextButton.performClick();
        pick(feedback, 1);
        feedback.previousButton.performClick();
        pick(feedback, 0);
        feedback.nextButton.performClick();
        pick(feedback, 0);
        feedback.nextButton.performClick();
        feedback.generalFeedback.setText("More talks, please");
        feedback.nextButton.performClick();
        nextStarted(feedback, MainActivity.class);

        // Only the last pick per question is sent: option 0 on both questions after going back, so
        // three rows, with the free text last under question 2.
        List<JsonObject> answers = backend.where("answers", "user", 1);
        assertEquals(3, answers.size());
        assertEquals("Very", answers.get(0).get("reply").getAsString());
        assertEquals("Yes", answers.get(1).get("reply").getAsString());
        assertEquals("More talks, please", answers.get(2).get("reply").getAsString());
        assertEquals("2", answers.get(2).get("question").getAsString());
    }

    @Test
    public void theOnlyQuestionsAnswerIsSent() {
        JsonArray questions = backend.find("feedback_questionnaires", "pk", 1).getAsJsonArray("questions");
        // Removing index 2 before index 1 keeps indices from shifting, which leaves only the first
        // question.
        questions.remove(2);
        questions.remove(1);
        EventFeedbackActivity feedback = openFeedback();
        pick(feedback, 1);
        // With a single question, the first page already labels the button as submit.
        assertEquals(feedback.getString(R.string.submit), feedback.nextButton.getText().toString());
        feedback.nextButton.performClick();
        nextStarted(feedback, MainActivity.class);
        // The whole table must equal exactly this one row, so no other answer was sent.
        assertEquals(JsonParser.parseString("[{\"event\":\"4\",\"question\":\"1\",\"reply\":\"Somewhat\",\"pk\":1,\"user\":1}]"),
                backend.table("answers"));
    }

    @Test
    public void aQuestionnaireWithoutQuestionsCanBeLeftForLater() {
        backend.find("feedback_questionnaires", "pk", 1).add("questions", new JsonArray());
        EventFeedbackActivity feedback = openFeedback();
        // Going back from the first page of an empty questionnaire finishes the activity.
        feedback.previousButton.performClick();
        assertTrue(feedback.isFinishing());
    }

    private static void pick(EventFeedbackActivity feedback, int option) {
        ListView options = feedback.optionList;
        // The row view is built from the adapter, and the position and id are both the option
        // index.
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
    }
}
