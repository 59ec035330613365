/*
 * Hosts a WebView that shows a page whose URL and title come from the launching Intent, and
 * exposes a JavaScript bridge through which the page drives native navigation, logout, dialing,
 * SMS and toasts. onCreate reads the extras and the "userInfo" and "count" preferences, wires the
 * WebView clients, then calls loadUrl. openOutside compares each link's host with the host of the
 * saved "webURL"; links with a different host go to an external viewer instead of loading here.
 * loadUrl opens a progress dialog, and onPageFinished dismisses it one second after a page
 * finishes. Most bridge methods launch this activity or sibling activities with the same two extra
 * keys.
 */
package com.example.administrator.isoftoa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class webActivitytwo extends Activity {
    //~ Static fields/initializers =============================================

    private static final String LOG_TAG     = "webActivitytwo";
    /**
     * Extra keys shared with the activities started from here; callers must put the URL and title
     * under these names.
     */
    public static final String  INTENT_URL_KEY = "INTENT_URL_KEY";
    public static final String INTENT_TITLE_KEY = "INTENT_TITLE_KEY";
    public static final String INTENT_TITLEID_KEY = "INTENT_TITLEID_KEY";
    private TextView biaoti;
    //~ Instance fields ========================================================
private String StrpasswordURL="http://203.0.113.10:9000/OA/person/password.html?1=1&SessionID=[SessionID]&UserId=admin&clienttype=android";
    private WebView webView;
    /**
     * onCreate always overwrites this with the INTENT_URL_KEY extra, which is null when the extra
     * is absent.
     */
    private String     pageUrl = " file:///android_asset/MobileWeb/1111.html";

    /**
     * Holds login data read and written here: AUTO_ISCHECK, USER_NAME and PASSWORD.
     */
    private SharedPreferences sp;
    /**
     * Holds "webURL", the base address whose host decides whether a URL loads in this WebView.
     */
    private SharedPreferences spt;
    /**
     * Assigned by loadUrl and dismissed from onPageFinished; it stays null until loadUrl reaches
     * the show call.
     */
    ProgressDialog dialog = null;



    private Handler mHandler = new Handler();
@Override
protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_activitytwo);
    sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    biaoti = this.findViewById(R.id.textbiaoti);
    String titlename=getIntent().getStringExtra(INTENT_TITLE_KEY);
    biaoti.setText(titlename);

    // When the extra is missing this is null, and openOutside treats null as in-app, so loadUrl
    // passes null on to the WebView.
    pageUrl = getIntent().getStringExtra(INTENT_URL_KEY);
    spt= this.getSharedPreferences("count", Context.MODE_PRIVATE);
    findViewById(R.id.llBack).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {



                finish();


        }
    });


    webView = this.findViewById(R.id.webView);
    WebSettings webSettings = webView.getSettings();
    webSettings.setSaveFormData(false);
    webSettings.setSupportZoom(false);
    webSettings.setJavaScriptEnabled(true);

    DemoJavaScriptInterface myJavaScriptInterface = new DemoJavaScriptInterface();
    // Page scripts call the bridge as javascriptInterface.methodName(...); only methods annotated
    // with @JavascriptInterface are reachable.
    webView.addJavascriptInterface(myJavaScriptInterface, "javascriptInterface");

    webView.setWebViewClient(new WebViewClient(){
        //设置在webView点击打开的OA服务器网页在当前界面显示,其他网页跳转到浏览器中
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Both branches return true, so the WebView never navigates on its own. Same-host URLs
            // are loaded explicitly, while other URLs are opened externally and the current page
            // stays.
            if (!openOutside(url))
                view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Each finished page schedules one dismissal after a 1000 ms delay, acting on whatever
            // dialog the field holds at that moment.
            TimerTask task=new TimerTask() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 1000);//加载完网页进度条消失
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);

            Toast.makeText(webActivitytwo.this,"加载失败，请稍候再试",Toast.LENGTH_LONG).show();

            // After a toast, returns to webActivity; CLEAR_TOP with SINGLE_TOP reuses an existing
            // webActivity in the task and finishes the activities above it, including this one.
            Intent intent = new Intent(webActivitytwo.this, webActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);



        }
    });
    // Only defers to the default alert handling; no custom alert behaviour is added here.
    webView.setWebChromeClient(new WebChromeClient(){
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    });


    loadUrl(pageUrl);
}


    public void loadUrl(String url)
    {
        // Example: with webURL host "a" and url host "b", the link opens externally and this
        // activity finishes, so nothing is shown here.
        if (openOutside(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
        // The dialog is opened after the load is requested; reload then runs for the same URL.
        dialog = ProgressDialog.show(webActivitytwo.this,null,"加载中...");
        webView.reload();

    }

    /**
     * 不是OA服务器的网页用浏览器打开，不在可调用APP的本页面加载
     */
    private boolean openOutside(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null || host.equals(Uri.parse(spt.getString("webURL", "")).getHost()))
            return false;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }
    //~ Methods ================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_web_activitytwo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //~ Inner Classes ==========================================================

    final class MyWebChromeClient extends WebChromeClient {
        //~ Methods ------------------------------------------------------------

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirms the alert at once so the page script continues without a dialog; the
            // message only reaches the log.
            Log.d(LOG_TAG, message);
            result.confirm();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    }

    /**
     * @ClassName: DemoJavaScriptInterface
     * @Description: js调用APP内部的方法
     */
    final class DemoJavaScriptInterface{


    private Context context = null;



    /**
     * 显示Toast
     */
    @JavascriptInterface
    public void androidAlert(String txt) {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
    }

    /**
     * 登出
     */
    @JavascriptInterface
    public void androidLogout() {
        Log.i("androidLogout---->","androidLogout");

        // Writes false under AUTO_ISCHECK before opening Login_Activity; CLEAR_TOP finishes the
        // activities above an existing Login_Activity in the task.
        sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
        Intent intent = new Intent(webActivitytwo.this, Login_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
    /**
     * 页面跳转
     */
    @JavascriptInterface
    public void androidToPage(String title, String filepath) {
        Log.i("androidToPage---->","androidToPage");
        // Opens a new instance of this activity on top, so Back returns to the current page.
        Intent intent = new Intent(webActivitytwo.this,webActivitytwo.class);
        intent.putExtra(INTENT_URL_KEY,filepath);
        intent.putExtra(INTENT_TITLE_KEY,title);
        startActivity(intent);
    }
    /**
     * 页面返回
     */
    @JavascriptInterface
    public void androidPageBack(String title, String filepath) {
        Log.i("androidPageBack---->","androidPageBack");
        Intent intent = new Intent(webActivitytwo.this,webActivitytwo.class);
        intent.putExtra(INTENT_URL_KEY,filepath);
        intent.putExtra(INTENT_TITLE_KEY,title);
        // CLEAR_TOP without SINGLE_TOP finishes an existing instance of this activity in the task,
        // along with everything above it, and creates a fresh instance that carries the new
        // extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
    /**
     * 页面组跳转
     */
    @JavascriptInterface
    public void androidToGroupPage(String title, String filepath){
        Log.i("androidToGroupPage---->","androidToGroupPage");
        // The grouped-page activity receives the same URL and title keys as this one.
        Intent intent = new Intent(webActivitytwo.this, webActivitysui.class);
        intent.putExtra(INTENT_URL_KEY,filepath);
        intent.putExtra(INTENT_TITLE_KEY,title);
        startActivity(intent);
    }

    /**
     * 显示附件
     */
    @JavascriptInterface
    public void androidShowFile(String title, String filepath) {
        Log.i("androidShowFile---->","androidShowFile");
        String type = null; // 类型
        // ###.jpg
        if (filepath != null && filepath != "") {
            /* 取得扩展名 */
            String end = filepath.substring(filepath.lastIndexOf(".") + 1, filepath.length()).toLowerCase();
            type = end;
        }
        // The viewer receives the raw path and the title; the computed type is not passed to it.
        Intent intent = new Intent(webActivitytwo.this, webActivitynex.class);
        intent.putExtra(INTENT_URL_KEY, filepath);
        intent.putExtra(INTENT_TITLE_KEY, title);
        startActivity(intent);
    }


    /**
     * 发短信
     */
    @JavascriptInterface
    public void androidMesssage(String phoneNumber){
        Log.i("androidMessage---->","androidMessage");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        // The number is appended to smsto: without encoding, and the sms_body extra is a single
        // space.
        intent.setData(Uri.parse("smsto:"+phoneNumber));
        intent.putExtra("sms_body", " ");
        startActivity(intent);

    }

    /**
     * APP打电话
     */
    @JavascriptInterface
    public void androidCall(String phoneNumber){
        Log.i("androidCall---->","androidCall");
        // 用intent打开拨号界面，由用户确认拨打
        Intent intent = new Intent();
        // ACTION_DIAL only pre-fills the dialer; the user still places the call.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    /**
     * finish
     */
    @JavascriptInterface
    public void androidFinish() {
        Intent intent = new Intent(webActivitytwo.this, webActivity.class);
        // Builds the home URL as webURL plus "/indextwo.html", with the stored user name and
        // password URL-encoded (a user "a b" becomes "a%20b"). The literal [SessionID] text is
        // left in place.
        intent.putExtra(INTENT_URL_KEY, spt.getString("webURL","")+"/indextwo.html?1=1&UserId="+Uri.encode(sp.getString("USER_NAME",""))+"&UserPwd="+Uri.encode(sp.getString("PASSWORD",""))+"&SessionID=[SessionID]&clienttype=android&yema=wo");
        intent.putExtra(INTENT_TITLE_KEY, "我");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Finishing after the start keeps this page from remaining under the relaunched home page.
        finish();
    }

}
}
