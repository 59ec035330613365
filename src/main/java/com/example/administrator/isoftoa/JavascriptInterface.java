/*
 * Bridge object handed to a WebView so page scripts can call into the app. It opens web screens by
 * passing a URL and title under INTENT_URL_KEY and INTENT_TITLE_KEY, opens the dialer or SMS app
 * for a number, finishes the host screen, and logs the user out. Only methods marked
 * @JavascriptInterface can be reached from JavaScript on API 17 and above.
 */
package com.example.administrator.isoftoa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class JavascriptInterface {
    /**
     * Must be an Activity, because androidFinish casts it and the startActivity calls add no
     * new-task flag.
     */
    private  Context context = null;
    public JavascriptInterface(Context context) {
        this.context = context;
    }
    @android.webkit.JavascriptInterface
    public void androidAlert(String strTip) {
        Log.i("androidAlert---->", "strTip");
        Toast.makeText(context, strTip, Toast.LENGTH_SHORT).show();
    }
    public void androidProgressDialog(String strMessage,String strWebURL)
    {

    }
    @android.webkit.JavascriptInterface
    public void androidEditUserImage()
    {

    }
    public void androidShowFile(String strTitle, String strFileURL) {

    }
    public void androidWriteSuggestion(String strWebURL,String strTitle,String strFlow_title_id)
    {

    }
    @android.webkit.JavascriptInterface
    public void androidPageBack(String strTitle,String strWebURL) {
        Log.i("androidPageBack---->", "androidPageBack");
        Intent intent = new Intent(context, webActivity.class);
        intent.putExtra("INTENT_URL_KEY",strWebURL);
        intent.putExtra("INTENT_TITLE_KEY",strTitle);
        // CLEAR_TOP returns to an existing webActivity in the task and removes the screens above
        // it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    @android.webkit.JavascriptInterface
    public void androidToPage(String strTitle,String strWebURL) {
        Log.i("androidToPage---->", "androidToPage");
        // No flags are set, so the new screen sits on top and Back returns to the calling page.
        Intent intent = new Intent(context, webActivitytwo.class);
        intent.putExtra("INTENT_URL_KEY",strWebURL);
        intent.putExtra("INTENT_TITLE_KEY", strTitle);
        context.startActivity(intent);
    }
    @android.webkit.JavascriptInterface
    public void androidCall(String strTel)
    {
        // fromParts escapes the number, so characters such as # stay part of it; ACTION_DIAL only
        // prefills the dialer and needs no call permission.
        Uri uri=Uri.fromParts("tel", strTel, null);
        Intent call=new Intent(Intent.ACTION_DIAL,uri);
        context.startActivity(call);
    }
    @android.webkit.JavascriptInterface
    public void androidMesssage(String strTel)
    {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + strTel));
        sendIntent.putExtra("sms_body", "");
        context.startActivity(sendIntent);
    }
    @android.webkit.JavascriptInterface
    public void androidFinish() {
        ((Activity)context).finish();
    }
    @android.webkit.JavascriptInterface
    public void androidLogout() {
        Log.i("androidLogout---->","androidLogout");
        // commit writes synchronously, so AUTO_ISCHECK is already false when Login_Activity.init
        // reads it and no auto-forward happens; the stored DLuid and DLpwd stay in place.
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("AUTO_ISCHECK", false).commit();
        Intent intent=new Intent(context,Login_Activity.class);
        //设置Intent对象的启动模式为FLAG_ACTIVITY_CLEAR_TOP
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
    public void androidToGroupPage(String strTitle,String strWebURL)
    {

    }
}
