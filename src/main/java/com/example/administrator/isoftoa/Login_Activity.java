/*
 * Shows the login form and restores checkbox and credential state from the userInfo preferences,
 * while the server base URL and first-run flags live in the count preferences. init either
 * forwards straight to the web screen with stored credentials, or shows the user agreement before
 * autoLogin may fill the form and submit it. denglu validates the input and builds the login
 * request. readNet runs that request on an AsyncTask, and on a reply of exactly "1" it stores the
 * credentials, sets the push alias, starts MessageService and opens webActivity. dialog2 lets the
 * user change the server URL.
 */
package com.example.administrator.isoftoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Login_Activity extends Activity {
    private static final String TAG = "JIGUANG-TagAliasHelper";
    private String StrindexURL = "http://203.0.113.10:8089/indextwo.html?1=1&UserId=admin&UserPwd=YOUR_PASSWORD&SessionID=[SessionID]&clienttype=android";
    /**
     * Default server base URL, written to webURL on first run.
     */
    private String StrwebURL = "http://server.example:801";
    private EditText userid;// 账号
    private EditText setgx;// 设置
    private EditText tvjieguo;// 运行返回结果
    private EditText password;// 密码
    private CheckBox rem_pw, auto_login;// 记住密码，自动登陆单选框
    private String userNameValue, passwordValue;// 账号名和密码字符串
    /**
     * userInfo preferences hold the flags ISCHECK and AUTO_ISCHECK, the remembered form values
     * USER_NAME and PASSWORD, and DLuid and DLpwd from the last successful login.
     */
    private SharedPreferences sp;
    /**
     * count preferences hold the server base URL webURL, the agreement flag isAgree and the
     * first-run marker count.
     */
    SharedPreferences spt;
    /**
     * Progress dialog shown by denglu and dismissed when readNet's reply arrives.
     */
    ProgressDialog dialog = null;
    /**
     * onCreate，初始化activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginui);
        Log.e(TAG, "jpushId:" + JPushInterface.getRegistrationID(this));
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        tvjieguo = this.findViewById(R.id.login_user_edit);
        userid = this.findViewById(R.id.login_user_edit);
        password = this.findViewById(R.id.login_passwd_edit);
        rem_pw = this.findViewById(R.id.checkBox);
        auto_login = this.findViewById(R.id.checkBox2);
        // The permission request is asynchronous, so init runs without waiting for the user's
        // answer.
        checkNeedPermissions();
        init();// 初始化动作
    }
    private void checkNeedPermissions() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }
    /**
     * init，初始化activity
     */
    private void init() {
        JPushInterface.init(getApplicationContext());
        spt = this.getSharedPreferences("count", Context.MODE_PRIVATE);
        // Auto-forward path: with auto-login on and a login stored from an earlier success, the
        // form is skipped and the web screen opens directly.
        if(sp.getBoolean("AUTO_ISCHECK", false))
        {
            // The checkbox listeners are attached later in init, so this setChecked writes nothing
            // to preferences.
            auto_login.setChecked(true);
            String uid=sp.getString("DLuid","");
            String pwd=sp.getString("DLpwd","");
            if(uid.isEmpty()==false && pwd.isEmpty()==false) {
                gotoWebActivity(spt.getString("webURL",""),uid,pwd);
                // gotoWebActivity finishes this activity, so the agreement dialog and the listener
                // wiring below are skipped.
                return;
            }
        }
        //APP第一次运行，显示用户使用协议弹框
        if(!spt.getBoolean("isAgree",false)){
                // Shown only until the user has agreed once. init runs on the UI thread, so
                // runOnUiThread builds and shows the dialog at once instead of queuing it.
                runOnUiThread(() -> new UserAgreementDialog(Login_Activity.this)
                        .setOnClickButtonListener(new UserAgreementDialog.OnClickButtonListener() {
                            @Override
                            public void onClickRefusedButton() {
                                // Refusing keeps isAgree false, so the agreement shows again on
                                // the next launch.
                                spt.edit().putBoolean("isAgree",false).apply();
                                finish();
                            }

                            @Override
                            public void onClickConfirmButton() {
                                spt.edit().putBoolean("isAgree",true).apply();
                                // autoLogin runs only after consent. By then the first-run block
                                // below has already stored webURL in this same init call, so the
                                // login request gets a base URL.
                                autoLogin();
                            }
                        }).show());
                }else{
                autoLogin();
                }

        /**
         * 首次运行时写入默认服务器地址
         */
        if(spt.getInt("count", 0) == 0) {
            SharedPreferences.Editor editor = spt.edit();
            editor.putInt("count", 1);
            editor.putString("webURL",StrwebURL);
            editor.commit();
        }
        /**
         * 启动页点击登录按钮调用登陆事件
         */
        this.findViewById(R.id.login_login_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        userNameValue = userid.getText().toString();
                        passwordValue =  password.getText().toString();
                        // The typed values are saved as USER_NAME and PASSWORD only when remember
                        // is checked; autoLogin later refills the form from them.
                        if (rem_pw.isChecked()) {
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("USER_NAME", userNameValue);
                            editor.putString("PASSWORD", passwordValue);
                            editor.commit();
                        }
                        denglu(userid.getText().toString(), password.getText().toString());
                    }
                });

        // 监听记住密码多选框按钮事件
        rem_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Turning remember off also turns auto-login off, since autoLogin refills and
                // submits only when ISCHECK is true; setChecked fires the auto-login listener,
                // which writes the same false.
                if (rem_pw.isChecked()) {
                    sp.edit().putBoolean("ISCHECK", true).commit();
                } else {
                    sp.edit().putBoolean("ISCHECK", false).commit();
                    auto_login.setChecked(false);
                    sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
                }
            }
        });

        // 监听自动登录多选框事件
        auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (auto_login.isChecked()) {
                    sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
                } else {
                    sp.edit().putBoolean("AUTO_ISCHECK", false).commit();
                }
            }
        });

        this.findViewById(R.id.seticon).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog2();
                    }
                });
    }
    /**
     * 自动登录
     */
    final void autoLogin() {
        // 判断记住密码多选框的状态
        if (sp.getBoolean("ISCHECK", false)) {
            // 设置默认是记录密码状态
            rem_pw.setChecked(true);
            // Refills the form from the remembered values; once the listeners are attached, the
            // setChecked calls here rewrite the same true flags.
            userid.setText(sp.getString("USER_NAME", ""));
            password.setText(sp.getString("PASSWORD", ""));

            // 判断自动登陆多选框状态
            if (sp.getBoolean("AUTO_ISCHECK", false)) {
                // 设置默认是自动登录状态
                auto_login.setChecked(true);
                // Submits the refilled form, so with both boxes on the user passes straight
                // through denglu and readNet.
                denglu(userid.getText().toString(), password.getText().toString());
            }
        }
    }

    private void setAlias(String strAlias)
    {
        // Fills a TagAliasBean, marked as an alias set action, with the login name.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        // 设置别名
        tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        // The shared static sequence is bumped before use, so this request is passed a fresh
        // sequence value.
        TagAliasOperatorHelper.sequence++;
        tagAliasBean.alias = strAlias;
        tagAliasBean.isAliasAction = true;
        TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);

    }

    /**
     * 登陆
     * @param name
     * @param password
     */
    public void denglu(String name, String password) {

        // The empty name is checked first, so when both fields are empty only the account message
        // shows and no request is sent.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "账号不能为空", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
        } else {
            String url = "";
            String strIMEI = ExampleUtil.getImei(getApplicationContext(), "");
            // Kept in the field so that onPostExecute can dismiss it.
            dialog = ProgressDialog.show(this, null, "登录中...");
            // Name and password are escaped with Uri.encode, so a name of "li ming" goes out as
            // "li%20ming". An empty webURL makes new URL fail, and readNet reports that as an
            // empty reply.
            url = spt.getString("webURL", "")  + "/OA/Handler/LoginHandler.ashx?1=1&clienttype=android&userid="
                    + Uri.encode(name) + "&password="
                    + Uri.encode(password) + "&IMEI="
                    + strIMEI + "&method=login";
            this.readNet(url);

        }
    }
    private void gotoWebActivity(String aveurl,String uid,String pwd)
    {
        Intent intent = new Intent(Login_Activity.this,
                webActivity.class);
        // Example: base B, user "a b" and password "p" give
        // B/indextwo.html?1=1&UserId=a%20b&UserPwd=p&SessionID=[SessionID]&clienttype=android,
        // with [SessionID] sent literally.
        intent.putExtra("INTENT_URL_KEY", aveurl+"/indextwo.html?1=1&UserId=" + Uri.encode(uid) + "&UserPwd=" + Uri.encode(pwd) + "&SessionID=[SessionID]&clienttype=android");
        intent.putExtra("INTENT_TITLE_KEY", "消息");
        // MessageService is started here at each successful or stored login, before the web screen
        // opens.
        startService(new Intent(Login_Activity.this, MessageService.class));
        startActivity(intent);
        // Finishing removes the login screen, so Back from the web screen does not return to it.
        Login_Activity.this.finish();
    }
    /**
     * 读取网络登陆数据
     * @param url
     */
    public void readNet(String url) {
        // 只记录地址部分，不记录账号和密码
        Log.e("TAG", url.split("\\?")[0]);
        new AsyncTask<String, Void, String>() {
            // Starts out empty, so any exception below yields the empty string, which
            // onPostExecute shows as error 3.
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
                    // Reads in 1024-byte chunks until read returns -1 at the end of the stream,
                    // collecting the whole body.
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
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
                // Replies are compared whole and exactly: "1" is success, "-1", "0" and "" are
                // login errors, and anything else, such as "1" followed by a newline, falls to the
                // last branch.
                if ("-1".equals(result)) {
                    Toast.makeText(Login_Activity.this, "账号或密码错误!"+result, Toast.LENGTH_LONG).show();
                } else if ("0".equals(result)) {
                    Toast.makeText(Login_Activity.this, "账号或密码错误2！"+result, Toast.LENGTH_LONG).show();
                }else if ("".equals(result)) {
                    Toast.makeText(Login_Activity.this, "账号或密码错误3！"+result, Toast.LENGTH_LONG).show();
                }
                else if ("1".equals(result)) {
                    Toast.makeText(Login_Activity.this, "登录成功", Toast.LENGTH_LONG).show();
                    SharedPreferences.Editor editor = sp.edit();
                    // Reads the fields again when the reply arrives and stores them as DLuid and
                    // DLpwd, which init uses to auto-forward on later launches.
                    editor.putString("DLuid", userid.getText().toString());
                    editor.putString("DLpwd", password.getText().toString());
                    editor.commit();
                    setAlias(userid.getText().toString());
                    gotoWebActivity(spt.getString("webURL",""),userid.getText().toString(),password.getText().toString());
                } else {
                    Toast.makeText(Login_Activity.this, "账号或密码错误！"+result, Toast.LENGTH_LONG).show();
                }
                // Dismissed on every branch, including success.
                dialog.dismiss();
            }

        }.execute(url);
    }
    /**
     * 采集版本登陆地址弹框
     */
    protected void dialog3() {
        // Plain dialog for editing webURL; an empty entry shows a toast and is not saved, and the
        // positive button still closes the dialog.
        final EditText et = new EditText(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        et.setText(spt.getString("webURL",""));
        builder.setTitle("设置服务器地址");
        builder.setView(et);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = et.getText().toString();
                if (input.equals("")) {
                    Toast.makeText(getApplicationContext(),
                            "服务器地址不能为空！" + input, Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                SharedPreferences.Editor editor = spt.edit();
                editor.putString("webURL",input);
                editor.commit();
            }
        });
        builder.setNegativeButton("取消", null);
        // Not cancelable, so Back or a touch outside does not close it.
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    /**
     * 变更版本登陆地址弹框
     */
    protected void dialog2() {
        // Same edit as dialog3, opened by the seticon view, with a success toast and styled
        // buttons.
        final EditText et = new EditText(this);
        et.setText(spt.getString("webURL",""));
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle("设置服务器地址：")
                .setView(et)
                .setPositiveButton(R.string.queren,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String input = et.getText().toString();
                                if (input.equals("")) {
                                    Toast.makeText(Login_Activity.this,
                                            "保存失败，服务器地址不能为空！"
                                            , Toast.LENGTH_SHORT).show();
                                } else {
                                    SharedPreferences.Editor editor = spt.edit();
                                    editor.putString("webURL",input);
                                    editor.commit();
                                    Toast.makeText(Login_Activity.this,
                                            "保存成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                .setNegativeButton(R.string.quxiao,null).create();
        // getButton returns null until the dialog is shown, so the buttons are styled in onShow.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            Button positiveBtn;
            Button negativeBtn;

            @Override
            public void onShow(DialogInterface dialog) {
                positiveBtn = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_POSITIVE);
                negativeBtn = ((AlertDialog) dialog)
                        .getButton(DialogInterface.BUTTON_NEGATIVE);
                positiveBtn.setTextSize(20);
                positiveBtn.setTextColor(getResources().getColor(
                        R.color.huangse));
                negativeBtn.setTextSize(20);
                negativeBtn.setTextColor(getResources().getColor(
                        R.color.huangse));
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_login_, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
