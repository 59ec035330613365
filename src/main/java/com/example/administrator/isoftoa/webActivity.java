/*
 * Opens pages as webActivitytwo does, but first registers JavascriptInterface as
 * javascriptInterface so that the loaded page can call the app.
 */
package com.example.administrator.isoftoa;

import android.webkit.WebView;

/**
 * 主页面：与webActivitytwo相同，页面通过JavascriptInterface调用APP
 */
public class webActivity extends webActivitytwo {
    @Override
    public void loadUrl(String url) {
        ((WebView) findViewById(R.id.webView)).addJavascriptInterface(new JavascriptInterface(this), "javascriptInterface");
        super.loadUrl(url);
    }
}
