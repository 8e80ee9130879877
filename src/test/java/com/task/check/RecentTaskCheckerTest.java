/*
 * Tests RecentTaskChecker.isAppInRecentTasks against a recent-task list that is set on the shadow
 * ActivityManager before each test. Only com.Example.Game has a registered activity. com.gone.app
 * is in the list but has none, so a match needs the task's component to resolve. Package names are
 * also compared without regard to case.
 */
package com.task.check;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecentTaskCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a recent task whose base intent names the package's .Main activity.
     */
    private static ActivityManager.RecentTaskInfo task(String packageName) {
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent().setComponent(new ComponentName(packageName, packageName + ".Main"));
        return task;
    }

    @Before
    public void recentTasks() {
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.Example.Game", "com.Example.Game.Main"));
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setRecentTasks(Arrays.asList(task("com.gone.app"), task("com.Example.Game")));
    }

    @Test
    public void findsAnAppInTheRecentTasks() {
        assertTrue(RecentTaskChecker.isAppInRecentTasks(context, "com.Example.Game"));
        assertFalse(RecentTaskChecker.isAppInRecentTasks(context, "com.other.app"));
    }

    @Test
    public void matchIgnoresCaseAndSkipsUnresolvableTasks() {
        assertTrue(RecentTaskChecker.isAppInRecentTasks(context, "COM.EXAMPLE.GAME"));
        // This test fails because the task's activity does not resolve, even though the package is
        // in the list.
        assertFalse(RecentTaskChecker.isAppInRecentTasks(context, "com.gone.app"));
    }
}
