/*
 * Static lookup of permissions reported missing from the manifest. Before setUnsupportedList runs,
 * or after it is given null, hasPermission answers true for every permission; the list is kept by
 * reference, not copied.
 */
package cn.org.bjca.anysign.android.api.config;

import java.util.ArrayList;

/**
 * 插件需要而应用清单未申请的权限，由PluginCore初始化时写入。
 */
public class PermissionList {

    private static ArrayList<String> unsupportedList;

    public static void setUnsupportedList(ArrayList<String> list) {
        unsupportedList = list;
    }

    public static boolean hasPermission(String permission) {
        return unsupportedList == null || !unsupportedList.contains(permission);
    }
}
