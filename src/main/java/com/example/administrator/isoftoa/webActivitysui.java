package com.example.administrator.isoftoa;

/**
 * 页面组
 */
public class webActivitysui extends webActivitytwo {
}
