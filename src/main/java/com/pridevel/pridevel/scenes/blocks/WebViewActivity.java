/*
 * Plays a YouTube video inside a WebView, used when the thumbnail in a block row fails to load. It
 * reads the video id from the videoURI extra, enables JavaScript, loads the watch page built from
 * that id, and shows page load errors as short toasts. The toolbar's home button goes back.
 */
package com.pridevel.pridevel.scenes.blocks;

import ac.topgrade.android.course.R;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.pridevel.pridevel.application.BaseActivity;

public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        WebView webView = (WebView)findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // Enabled so scripts on the loaded watch page can run.
        webSettings.setJavaScriptEnabled(true);
        final WebViewActivity activity = this;
        String videoURI = getIntent().getStringExtra("videoURI");

        WebViewClient webViewClient = new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            @TargetApi(android.os.Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        };

        webView.setWebViewClient(webViewClient);
        // The extra holds only the video id, for example abc123, which is appended as the v
        // parameter of the watch page.
        webView.loadUrl("https://www.youtube.com/watch?v="+videoURI);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home acts like the back button and returns to the lesson.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
