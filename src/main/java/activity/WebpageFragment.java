/*
 * Hosts a WebView that loads the URL from the fragment's "url" argument with JavaScript enabled;
 * with no arguments or no URL, the view stays blank.
 */
package activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvario.ihp.R;

/**
 * Shows the web page given in the "url" argument inside the app.
 */
public class WebpageFragment extends Fragment {

    public static WebpageFragment getInstance() {
        return new WebpageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webpage, container, false);
        WebView webView = view.findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (url != null) {
            // Whitespace around the argument is stripped before loading.
            webView.loadUrl(url.trim());
        }
        return view;
    }
}
