package tv.caldeto.android;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page of a JumpHelper.startOwnWebActivity link: url:///<address>.
 */
public class WebActivity extends AppCompatActivity {

    private static final String PREFIX = "url:///";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links inside the page open here instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getDataString().substring(PREFIX.length()));
    }
}
