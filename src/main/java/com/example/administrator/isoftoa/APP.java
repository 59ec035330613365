/*
 * Application subclass that turns on JPush debug logging and initialises JPush each time the
 * process starts, prints its lifecycle events, and holds a server address string with a setter and
 * a getter.
 */
package com.example.administrator.isoftoa;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

public class APP extends Application{

    private String textdate="http://office.example:8998";

    public void setTextdate(String textdate) {
        this.textdate = textdate;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.setDebugMode(true); 	//设置开启日志
        JPushInterface.init(this);     		// 初始化 JPush
        System.out.println("APP onCreate");
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        System.out.println("APP Terminate");

    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        System.out.println("APP TrimMemory");
    }

    /**
     * The argument is not read; the stored field is returned as it was last set.
     */
    public String getTextdate(String s) {
        return textdate;
    }
}
