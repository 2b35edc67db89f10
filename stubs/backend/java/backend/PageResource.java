// Stand-in for the web view's request of one resource of a page (the platform builds its own inside
// the web view, which Robolectric does not run), as handed to WebViewClient.onReceivedError.
package backend;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

/** A GET of the url: the page itself when forMainFrame, else one of its images, scripts or styles. */
public class PageResource implements WebResourceRequest {
    private final Uri url;
    private final boolean forMainFrame;

    public PageResource(String url, boolean forMainFrame) {
        this.url = Uri.parse(url);
        this.forMainFrame = forMainFrame;
    }

    @Override
    public Uri getUrl() {
        return url;
    }

    @Override
    public boolean isForMainFrame() {
        return forMainFrame;
    }

    @Override
    public boolean isRedirect() {
        return false;
    }

    @Override
    public boolean hasGesture() {
        return false;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        return Collections.emptyMap();
    }
}
