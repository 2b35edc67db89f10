/*
 * Checks that the manifest declares a launcher activity that starts and shows a layout, and that a
 * Taiwanese device configuration sets the JVM's default locale.
 */
package application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

public class LauncherTest extends AppTestCase {

    @Test
    public void launcherActivityStartsWithItsLayout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest rather than named, so the test follows
        // whichever activity the manifest declares.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Any child under the content root shows that the activity set a content view.
        assertTrue("the launcher shows its layout", content.getChildCount() > 0);
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void aTaiwaneseDeviceGetsTraditionalChinese() {
        // The zh-rTW qualifier must also make Locale.TAIWAN the JVM default, so code that calls
        // Locale.getDefault sees Traditional Chinese.
        assertEquals(Locale.TAIWAN, Locale.getDefault());
    }
}
