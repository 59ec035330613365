/*
 * Runs the launcher activity under Robolectric against a local OaServer, which each test starts on
 * a free port. The tests cover the first-run agreement dialog, the saved server address, login
 * checks and success, remember-password with auto-login, and the IMEI fallback. Most tests start
 * through launchAgreed. setServer and login then type into the real widgets and idle the main
 * looper, so posted work is done before the asserts run. State passes through the userInfo and
 * count SharedPreferences: the app writes them and the tests read them back.
 */
package com.example.administrator.isoftoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import oaserver.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * These are the two preference files the app writes; the tests assert on them directly instead
     * of going through the UI.
     */
    private final SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    private final SharedPreferences count = context.getSharedPreferences("count", Context.MODE_PRIVATE);
    private HttpServer server;
    private String serverUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 asks the OS for a free port, which is then read back into serverUrl so the app
        // can be pointed at this server.
        server = OaServer.start(0, Path.of("stubs/oaserver/users.txt"));
        serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // 登录请求在当前线程执行，onPostExecute在idle()时执行
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Starts the app's launcher activity as Android does. */
    static Activity launch(Context context) throws Exception {
        // Taking the launcher intent from the package manager follows whatever activity the
        // manifest marks as the launcher; the first test checks that it is Login_Activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<Activity> type = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the agreement dialog and the
        // permission request raised at start-up already exist when this returns.
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    /**
     * Accepts the agreement and then takes out the started permission-request activity, so a later
     * getNextStartedActivity in a test returns only what the app itself starts.
     */
    private Activity launchAgreed() throws Exception {
        Activity activity = launch(context);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        shadowOf(activity).getNextStartedActivity(); // 存储权限请求
        return activity;
    }

    private void setServer(Activity activity, String address) {
        // The seticon view opens an AlertDialog whose own view is the address EditText; its
        // positive button saves the address.
        activity.findViewById(R.id.seticon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(address);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, such as the toast, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.login_user_edit)).setText(user);
        ((EditText) activity.findViewById(R.id.login_passwd_edit)).setText(password);
        activity.findViewById(R.id.login_login_btn).performClick();
        // The request goes to the address saved under webURL, so setServer must run before login.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartShowsAgreementSavesDefaultServerAndAsksForStorage() throws Exception {
        Activity activity = launch(context);

        assertTrue(activity instanceof Login_Activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof UserAgreementDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Before any setServer call, the app has already saved its built-in default address under
        // webURL.
        assertEquals("http://server.example:801", count.getString("webURL", ""));
        // Both storage permissions are asked for in one request, write before read.
        assertEquals(Arrays.asList(permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void agreementButtons() throws Exception {
        Activity refused = launch(context);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_refused).performClick();
        assertTrue(refused.isFinishing());
        // The default of true in getBoolean shows that refusing actually wrote false.
        assertFalse(count.getBoolean("isAgree", true));

        Activity agreed = launchAgreed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The default of false here shows that confirming wrote isAgree as true.
        assertTrue(count.getBoolean("isAgree", false));
        assertFalse(agreed.isFinishing());
    }

    @Test
    public void settingsDialogSavesServerAddressButNotAnEmptyOne() throws Exception {
        Activity activity = launchAgreed();
        setServer(activity, serverUrl);
        assertEquals(serverUrl, count.getString("webURL", ""));

        // An empty address is rejected with a toast, and the serverUrl saved before it is kept.
        setServer(activity, "");
        assertEquals("保存失败，服务器地址不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(serverUrl, count.getString("webURL", ""));
    }

    @Test
    public void loginButton() throws Exception {
        Activity activity = launchAgreed();
        setServer(activity, serverUrl);

        login(activity, "", "123456");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        login(activity, "admin", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // OaServer answers -1 for a known user with a wrong password, and the app adds that code
        // to the end of its error toast.
        login(activity, "admin", "wrong");
        assertEquals("账号或密码错误!-1", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A failed login neither closes the activity nor starts another one.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The password holds &, + and #. Preferences keep it as typed, but in the page URL it must
        // be percent-encoded as 1%262%2B3%234.
        login(activity, "lisi", "1&2+3#4");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("lisi", userInfo.getString("DLuid", ""));
        assertEquals("1&2+3#4", userInfo.getString("DLpwd", ""));
        // The JPushInterface used by these tests only logs setAlias, so a log line with alias=lisi
        // shows the alias was set to the user id.
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(log -> log.msg.contains("alias=lisi")));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(webActivity.class.getName(), web.getComponent().getClassName());
        // The URL is built from the saved server, /indextwo.html, the user id, the encoded
        // password, the literal text [SessionID] and clienttype=android.
        assertEquals(serverUrl + "/indextwo.html?1=1&UserId=lisi&UserPwd=1%262%2B3%234&SessionID=[SessionID]&clienttype=android",
                web.getStringExtra("INTENT_URL_KEY"));
        assertEquals("消息", web.getStringExtra("INTENT_TITLE_KEY"));
        // A successful login also starts MessageService, the to-do poller that MessageServiceTest
        // covers.
        assertEquals(MessageService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rememberPasswordAndAutoLogin() throws Exception {
        Activity activity = launchAgreed();
        setServer(activity, serverUrl);
        CheckBox remember = activity.findViewById(R.id.checkBox);
        CheckBox autoLogin = activity.findViewById(R.id.checkBox2);

        autoLogin.performClick();
        remember.performClick();
        assertTrue(userInfo.getBoolean("AUTO_ISCHECK", false));
        // Unchecking remember also unchecks auto-login, and both flags are stored as false.
        remember.performClick();
        assertFalse(userInfo.getBoolean("ISCHECK", true));
        assertFalse(autoLogin.isChecked());
        assertFalse(userInfo.getBoolean("AUTO_ISCHECK", true));

        // Both boxes are turned on again, remember first, before a successful login saves the
        // credentials.
        remember.performClick();
        autoLogin.performClick();
        assertTrue(userInfo.getBoolean("ISCHECK", false));
        login(activity, "admin", "123456");
        assertTrue(activity.isFinishing());
        assertEquals(webActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Storage permissions are granted before the relaunch, so that the second launch does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE);
        Activity next = launch(context);
        // Idling lets the second launch's auto-login run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckBox) next.findViewById(R.id.checkBox2)).isChecked());
        assertEquals("admin", userInfo.getString("DLuid", ""));
        assertEquals(webActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        // Exactly one page is started, so auto-login navigates only once.
        assertNull(shadowOf(next).getNextStartedActivity());
        assertTrue(next.isFinishing());
    }

    @Test
    public void imeiIsTheDevicesWhenReadableElseTheDefault() {
        // Without READ_PHONE_STATE, getImei falls back to the default it is given.
        assertEquals("", ExampleUtil.getImei(context, ""));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.READ_PHONE_STATE);
        // The id is set on Robolectric's TelephonyManager shadow, and getImei reads it from there.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        assertEquals("860000000000001", ExampleUtil.getImei(context, ""));
    }
}
