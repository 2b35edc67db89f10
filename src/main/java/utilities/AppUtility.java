package utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.evvario.ihp.R;

public class AppUtility {

    /**
     * Styles a screen's toolbar: elevation and title start margin in dp, the title text
     * appearance and the navigation (menu) icon.
     */
    public static void formatToolbar(Toolbar toolbar, Context context, int elevationDp, int titleMarginStartDp, int titleStyle, int navigationIcon) {
        float density = context.getResources().getDisplayMetrics().density;
        toolbar.setElevation(elevationDp * density);
        toolbar.setTitleMarginStart((int) (titleMarginStartDp * density));
        toolbar.setTitleTextAppearance(context, titleStyle);
        toolbar.setNavigationIcon(navigationIcon);
    }

    /**
     * Drops the web views' cookies and stored data, so a tracker's sign-in page starts afresh.
     */
    public static void clearBrowsingHistory(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * Opens the store page of the app at the given address.
     */
    public static void redirectToStore(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.message_no_app_to_open, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The installed version name, e.g. "2.1.4"; empty when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
