package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltalix.digivents.R;

/**
 * Shows the web page at the Intent's "url"; its links open in the same view.
 */
public class HtmlActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_html);

        WebView wvHtml = findViewById(R.id.wvHtml);
        wvHtml.getSettings().setJavaScriptEnabled(true);
        wvHtml.setWebViewClient(new WebViewClient());
        wvHtml.loadUrl(getIntent().getStringExtra("url"));
    }
}
