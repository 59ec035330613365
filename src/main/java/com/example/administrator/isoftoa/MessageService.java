/*
 * Background service, started after a login, that polls the server for a pending-item count and
 * posts a notification when one comes back. onCreate reads the stored uid and server URL once,
 * builds the count URL and starts MessageThread. The thread sleeps two hours per cycle and then
 * calls readNet, whose AsyncTask fetches the count and posts a notification that opens
 * Login_Activity. onDestroy stops the thread and starts the service again.
 */
package com.example.administrator.isoftoa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageService extends Service {
    private MessageThread messageThread = null;
    private Intent messageIntent = null;
    private PendingIntent messagePendingIntent = null;
    /**
     * Incremented after every post, so each notification gets its own ID and earlier ones stay
     * shown.
     */
    private int messageNotificationID = 1000;
    private Notification messageNotification = null;
    private NotificationManager messageNotificationManager = null;
    private Notification.Builder builder = null;
    private String uid = "";
    private String pwd = "";
    private SharedPreferences sp;
    private SharedPreferences spt;
    private String countURL = "";
    private SimpleDateFormat formatter = null;
    private Date curDate = null;

    public MessageService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        formatter = new SimpleDateFormat();
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        uid = sp.getString("DLuid", "");
        pwd = sp.getString("DLpwd", "");
        spt = getSharedPreferences("count", Context.MODE_PRIVATE);
        // Built once per service creation, so a later change to webURL or a different login is
        // seen only after the service is created again.
        countURL = spt.getString("webURL", "")  + "/OA/Handler/GetFlowcount.aspx?1=1&user_id=" + uid;
        messageNotification = new Notification();
        messageNotification.icon = R.drawable.ic_launcher;
        messageNotification.tickerText = "新消息";
        messageNotification.defaults = Notification.DEFAULT_SOUND;
        messageNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);
        messageIntent = new Intent(MessageService.this,Login_Activity.class);
        messagePendingIntent = PendingIntent.getActivity(MessageService.this, 0, messageIntent, 0);
        messageThread = new MessageThread();
        messageThread.isRunning = true;
        messageThread.start();
        super.onCreate();
    }
    class MessageThread extends Thread {
        public boolean isRunning = true;
        public void run() {
            while (isRunning) {
                try {
                    // Sleeps 7,200,000 ms, which is two hours, before each check, so the first
                    // poll comes two hours after the service starts.
                    Thread.sleep(7200000);
                    // No poll happens while no uid was stored at onCreate.
                    if(!"".equals(uid)){
                        SimpleDateFormat format = new SimpleDateFormat("EEEE");
                        SimpleDateFormat sdf = new SimpleDateFormat("HH");
                        int hour = Integer.parseInt(sdf.format(new Date()));
                        String wk = format.format(new Date());
                        // hour runs from 0 to 23, so polls happen from 10:00 through 23:59, and at
                        // 09:xx nothing is sent. The weekday skip matches only when the default
                        // locale formats days with these Saturday and Sunday names.
                        if(hour > 9 && hour < 24 && !("星期六".equals(wk)) && !("星期日".equals(wk))){
                            readNet(countURL);
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt from onDestroy lands here while the thread sleeps; the loop
                    // then rereads isRunning and exits.
                    e.printStackTrace();
                }
            }
        }
    };
    public void readNet(String url) {
        new AsyncTask<String, Void, String>() {
            String result = "";
            protected String doInBackground(String... params) {
                try {
                    URL url = new URL(params[0]);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                    httpURLConnection.setRequestMethod("GET");
                    InputStream is = httpURLConnection.getInputStream();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len = 0;
                    byte[] buffer = new byte[1024];
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    // Decoded with the platform default charset; any failure leaves result as the
                    // empty string.
                    result = new String(baos.toByteArray());
                    baos.close();
                    is.close();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
            protected void onPostExecute(String result) {
                // Only short, non-empty replies other than "0" notify: a reply of "3" puts 3 into
                // the content text, while the empty string from a failed request posts nothing.
                if(result != null && !equals(result) && !("".equals(result)) && !("0".equals(result)) && result.length() <= 5){
                    builder =  new Notification.Builder(MessageService.this);
                    builder.setContentIntent(messagePendingIntent);
                    builder.setContentTitle("待办通知");
                    builder.setSmallIcon(R.drawable.ic_launcher);
                    builder.setContentText("您有"+result+"份待办未处理,请您尽快处理!");
                    Notification notification = builder.getNotification();
                    // AUTO_CANCEL removes the notification when the user taps it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    messageNotificationManager.notify(messageNotificationID,notification);
                    messageNotificationID++;
                }
            }
        }.execute(url);
    }
    @Override
    public void onDestroy() {
        // The flag is cleared before the interrupt, so the woken thread sees false and leaves its
        // loop.
        messageThread.isRunning = false;
        messageThread.interrupt();
        // Starts the service again as it is destroyed; that runs onCreate afresh and rebuilds
        // countURL from the current preferences.
        Intent intent = new Intent(this, MessageService.class);
        startService(intent);
        super.onDestroy();
    }
    public String getServerMessage(){
        return "不错哦";
    }
}
