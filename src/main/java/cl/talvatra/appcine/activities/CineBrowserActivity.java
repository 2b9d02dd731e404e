/*
 * Fills the activity with a WebView built in code that loads the url extra, with the cine_name
 * extra as the title.
 */
package cl.talvatra.appcine.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a cinema's page: the extras url and cine_name.
 */
public class CineBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("cine_name"));

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
