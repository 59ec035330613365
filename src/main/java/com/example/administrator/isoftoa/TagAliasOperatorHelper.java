/*
 * Keeps one lazily created helper and, for a bean that is marked as an alias action with action
 * ACTION_SET, passes its alias and the given sequence number to JPushInterface.setAlias. A null
 * bean or any other action does nothing.
 */
package com.example.administrator.isoftoa;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送别名设置
 */
public class TagAliasOperatorHelper {
    /** 设置别名 */
    public static final int ACTION_SET = 2;
    public static int sequence = 1;
    private static TagAliasOperatorHelper instance;

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    public static synchronized TagAliasOperatorHelper getInstance() {
        if (instance == null) {
            instance = new TagAliasOperatorHelper();
        }
        return instance;
    }

    /**
     * The sequence parameter hides the static field, so the caller's value is the one setAlias
     * gets.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean != null && tagAliasBean.isAliasAction && tagAliasBean.action == ACTION_SET) {
            JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
        }
    }
}
