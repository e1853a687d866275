/*
 * Shows one web page under a title bar. onCreate reads the title and address from the launching
 * intent's extras, wires the bar's return button to finish, and loads the page in a WebView with
 * JavaScript on. Back walks the page history first and closes the screen only when no history is
 * left.
 */
package com.tencent.qcloud.matchvideo.utils;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.widget.TCActivityTitle;

/**
 * A web page with a title bar (agreements, about page). Extras: "url", "title".
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * Package-private keys shared with UIHelper, which fills them when it starts this screen.
     */
    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE = "title";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TCActivityTitle title = findViewById(R.id.webview_title);
        title.setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        title.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
