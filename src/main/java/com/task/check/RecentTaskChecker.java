/*
 * Checks whether a package appears among the device's recent tasks. It resolves each task's base
 * intent to an activity and compares that activity's package name, ignoring case.
 */
package com.task.check;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

/**
 * 工具类：检测应用是否在最近任务列表中
 */
public final class RecentTaskChecker {


    /**
     * 判断某个应用是否在最近任务列表中
     * @param context 上下文
     * @param packageName 要检查的包名
     * @return true-应用在最近任务列表中，false-不在
     */
    public static boolean isAppInRecentTasks(Context context, String packageName) {
        // 获取ActivityManager服务
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();

        // From Android 5.0 on, getRecentTasks mostly reports the caller's own tasks, so false does
        // not prove the app is absent.
        try {
            // 获取最近任务列表（最多返回64个）
            List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(
                    64,
                    0
            );

            // 遍历任务列表，检查包名是否匹配
            for (ActivityManager.RecentTaskInfo taskInfo : recentTasks) {
                // 通过Intent解析获取包名
                ResolveInfo resolveInfo = pm.resolveActivity(taskInfo.baseIntent, 0);
                // Tasks whose base intent resolves to no activity are skipped.
                if (resolveInfo != null) {
                    String pkg = resolveInfo.activityInfo.packageName;
                    // With a null packageName, equalsIgnoreCase returns false for each task
                    // instead of throwing.
                    if (pkg.equalsIgnoreCase(packageName)) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {
            // 权限不足时捕获异常
            Log.e("dg", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
            Log.e("dg", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
            Log.e("dg", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
        }
        // A missing permission and no match both end here with false, so callers cannot tell them
        // apart.
        return false;
    }
}
