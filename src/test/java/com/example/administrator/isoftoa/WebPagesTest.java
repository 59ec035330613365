/*
 * Checks the web page activities and the JavaScript bridge they register, without any server.
 * webURL is set to a fixed loopback address that matches the test URL's host. open builds a page
 * from an intent with the URL and title extras, checks the title view and the loaded URL, and
 * keeps the bridge object. call invokes a bridge method by reflection, as page JavaScript would,
 * and returns the activity it started. assertPage then checks that activity's class, URL and
 * title. The tests cover each page's bridge, which links stay in the WebView, and the back
 * control.
 */
package com.example.administrator.isoftoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * Same host and port as the saved webURL, so the pages treat it as a server page and load it
     * in the WebView.
     */
    private static final String URL = "http://127.0.0.1:8801/indextwo.html?1=1&UserId=admin";

    private final Context context = RuntimeEnvironment.getApplication();
    private Activity page;
    private Object bridge;

    @Before
    public void setServer() {
        context.getSharedPreferences("count", Context.MODE_PRIVATE).edit().putString("webURL", "http://127.0.0.1:8801").commit();
    }

    private <T extends Activity> ShadowWebView open(Class<T> type, String title) {
        Intent intent = new Intent(context, type)
                .putExtra("INTENT_URL_KEY", URL).putExtra("INTENT_TITLE_KEY", title);
        page = Robolectric.buildActivity(type, intent).setup().get();
        ShadowWebView webView = shadowOf((WebView) page.findViewById(R.id.webView));
        assertEquals(title, ((TextView) page.findViewById(R.id.textbiaoti)).getText().toString());
        assertEquals(URL, webView.getLastLoadedUrl());
        // The bridge is looked up under the name the page's JavaScript uses to call it.
        bridge = webView.getJavascriptInterface("javascriptInterface");
        return webView;
    }

    /** Calls the bridge as the page's JavaScript does and returns the activity it starts. */
    private Intent call(String method, String... args) throws Exception {
        // Every bridge method takes only strings, so the signature is one String per argument;
        // androidToPage("公文", url) looks up (String, String).
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // On Android 4.2 and later, only methods annotated @JavascriptInterface can be called from
        // page JavaScript.
        assertTrue(method, m.isAnnotationPresent(android.webkit.JavascriptInterface.class));
        m.invoke(bridge, (Object[]) args);
        // This is null when the call started no activity.
        return shadowOf(page).getNextStartedActivity();
    }

    private static void assertPage(Class<?> type, String url, String title, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("INTENT_URL_KEY"));
        assertEquals(title, intent.getStringExtra("INTENT_TITLE_KEY"));
    }

    @Test
    public void mainPageBridge() throws Exception {
        // AUTO_ISCHECK is set to true first, so the logout call can be seen to clear it.
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("AUTO_ISCHECK", true).commit();
        open(webActivity.class, "消息");
        assertTrue(bridge instanceof JavascriptInterface);

        call("androidAlert", "提示");
        assertEquals("提示", ShadowToast.getTextOfLatestToast());
        // From the main page, androidToPage opens a webActivitytwo, while androidPageBack opens
        // the main webActivity again.
        assertPage(webActivitytwo.class, "http://p/2", "公文", call("androidToPage", "公文", "http://p/2"));
        assertPage(webActivity.class, "http://p/1", "消息", call("androidPageBack", "消息", "http://p/1"));
        Intent dial = call("androidCall", "10086");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        Intent sms = call("androidMesssage", "10086");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only the end of the number is checked here; secondPageBridge checks the full smsto:
        // form.
        assertTrue(sms.getDataString().endsWith("10086"));
        // Logout returns to Login_Activity and turns auto-login off.
        assertEquals(Login_Activity.class.getName(), call("androidLogout").getComponent().getClassName());
        assertFalse(context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("AUTO_ISCHECK", true));
        call("androidFinish");
        assertTrue(page.isFinishing());
    }

    @Test
    public void secondPageBridge() throws Exception {
        // USER_NAME and PASSWORD are what androidFinish reads to rebuild the main page URL, and
        // the &, + and # come out percent-encoded there.
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", "admin").putString("PASSWORD", "1&2+3#4").putBoolean("AUTO_ISCHECK", true).commit();
        open(webActivitytwo.class, "公文");

        assertPage(webActivitytwo.class, "http://p/3", "三", call("androidToPage", "三", "http://p/3"));
        assertPage(webActivitytwo.class, "http://p/1", "一", call("androidPageBack", "一", "http://p/1"));
        // Group pages open in webActivitysui and attachments in webActivitynex, both subclasses of
        // webActivitytwo.
        assertPage(webActivitysui.class, "http://p/g", "组", call("androidToGroupPage", "组", "http://p/g"));
        assertPage(webActivitynex.class, "http://p/a.pdf", "附件", call("androidShowFile", "附件", "http://p/a.pdf"));
        Intent phone = call("androidCall", "10086");
        assertEquals(Intent.ACTION_DIAL, phone.getAction());
        assertEquals("tel:10086", phone.getDataString());
        assertEquals("smsto:10086", call("androidMesssage", "10086").getDataString());
        assertEquals(Login_Activity.class.getName(), call("androidLogout").getComponent().getClassName());
        assertFalse(context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getBoolean("AUTO_ISCHECK", true));

        // On this page, finishing also opens the main page. Its URL is the saved webURL,
        // indextwo.html, the saved user, the encoded password, the literal [SessionID],
        // clienttype=android and yema=wo, and its title is 我.
        assertPage(webActivity.class,
                "http://127.0.0.1:8801/indextwo.html?1=1&UserId=admin&UserPwd=1%262%2B3%234&SessionID=[SessionID]&clienttype=android&yema=wo",
                "我", call("androidFinish"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyServerPagesOpenInsideTheBridgedPageOthersInTheBrowser() {
        ShadowWebView webView = open(webActivitytwo.class, "公文");
        WebView view = page.findViewById(R.id.webView);
        // A link on the webURL host loads in the same WebView, and the method returns true with no
        // activity started.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8801/p/2.html"));
        assertEquals("http://127.0.0.1:8801/p/2.html", webView.getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
        // A link to any other host goes to the browser through ACTION_VIEW, and the WebView stays
        // on its last loaded page.
        webView.getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/x.html");
        assertEquals("http://127.0.0.1:8801/p/2.html", webView.getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/x.html", browser.getDataString());

        // A page outside the server is not loaded even when it is the first URL: the activity
        // hands it to the browser and finishes.
        page = Robolectric.buildActivity(webActivity.class, new Intent(context, webActivity.class)
                .putExtra("INTENT_URL_KEY", "http://other.example/x.html")).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("http://other.example/x.html", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void secondPageBackControlClosesIt() {
        open(webActivitytwo.class, "公文");
        page.findViewById(R.id.llBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void groupAndAttachmentPagesShowUrlAndTitle() {
        // open itself asserts the title and the loaded URL, so these two calls are the whole test.
        open(webActivitysui.class, "组");
        open(webActivitynex.class, "附件");
    }
}
