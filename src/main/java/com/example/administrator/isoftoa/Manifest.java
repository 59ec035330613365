/*
 * Declares one custom permission name as a string constant.
 */
package com.example.administrator.isoftoa;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "cn.isosoft.isosoftoa.permission.JPUSH_MESSAGE";
    }
}
