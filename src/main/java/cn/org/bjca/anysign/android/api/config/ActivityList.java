/*
 * Static lookup of activities reported missing from the manifest. Before setUnsupportedList runs,
 * or after it is given null, hasActivity answers true for every name; the list is kept by
 * reference, so later changes to it show through.
 */
package cn.org.bjca.anysign.android.api.config;

import java.util.ArrayList;

/**
 * 插件需要而应用清单未声明的Activity，由PluginCore初始化时写入。
 */
public class ActivityList {

    private static ArrayList<String> unsupportedList;

    public static void setUnsupportedList(ArrayList<String> list) {
        unsupportedList = list;
    }

    public static boolean hasActivity(String activityName) {
        return unsupportedList == null || !unsupportedList.contains(activityName);
    }
}
