/*
 * Tests MessageService under Robolectric against a local OaServer, whose address is saved as
 * webURL before each test. poll does not wait for the polling thread. It stores the user id,
 * creates the service, reads the private countURL by reflection and calls readNet on the test
 * thread. It then idles the main looper so any notification gets posted. The tests check three
 * things: a pending count gives one notification that opens Login_Activity, a zero count gives
 * none, and destroy ends the polling thread.
 */
package com.example.administrator.isoftoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import oaserver.OaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = OaServer.start(0, Path.of("stubs/oaserver/users.txt"));
        // commit writes synchronously, so the address is in place before any service reads it.
        context.getSharedPreferences("count", Context.MODE_PRIVATE).edit()
                .putString("webURL", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Creates the service for the saved user and does the read its polling thread makes. */
    private ShadowNotificationManager poll(String user) throws Exception {
        // DLuid is written before create, so the service picks up this user when it is created.
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("DLuid", user).commit();
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // countURL is private, so reflection is the only way to pass the service's own URL to
        // readNet.
        Field url = MessageService.class.getDeclaredField("countURL");
        url.setAccessible(true);
        service.readNet((String) url.get(service));
        // Idling runs any work that readNet posted to the main looper before the notification
        // manager is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pendingToDosPostANotificationThatOpensLogin() throws Exception {
        ShadowNotificationManager notifications = poll("admin");

        // For admin, OaServer answers 3, so exactly one notification is expected, and the 3
        // appears in its text.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("待办通知", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有3份待办未处理,请您尽快处理!", notification.extras.getString(Notification.EXTRA_TEXT));
        // Sending contentIntent stands for tapping the notification, which must open
        // Login_Activity.
        notification.contentIntent.send();
        assertEquals(Login_Activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noPendingToDosPostNothing() throws Exception {
        // OaServer answers 0 for zhangsan, whether zhangsan is listed with no pending items or not
        // listed at all, and a zero count posts nothing.
        assertTrue(poll("zhangsan").getAllNotifications().isEmpty());
    }

    @Test
    public void destroyStopsThePollingThread() throws Exception {
        ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class).create();
        Field field = MessageService.class.getDeclaredField("messageThread");
        field.setAccessible(true);
        // The thread is captured before destroy so it can still be joined afterwards.
        Thread thread = (Thread) field.get(controller.get());
        controller.destroy();
        // join waits at most five seconds, so a thread that ignores destroy fails the test instead
        // of hanging it.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
