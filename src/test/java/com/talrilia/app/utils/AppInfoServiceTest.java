/*
 * Installs three packages into Robolectric's package manager: one with no flags, one marked
 * system, and one marked as an updated system app. It then checks which package names
 * AppInfoService lists. The expected list also holds com.talrilia.app, the application's own
 * package, which the test does not install. The names are sorted first, so the check does not
 * depend on listing order.
 */
package com.talrilia.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInfoServiceTest {

    /**
     * Each call adds one package with version 1.0, the given ApplicationInfo flags and a source
     * path built from the name.
     */
    private static void install(Context context, String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.applicationInfo.publicSourceDir = "/data/app/" + packageName + ".apk";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void listsUserAppsAndUpdatedSystemAppsButNotPlainSystemApps() {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.example.game", 0);
        install(context, "com.example.settings", ApplicationInfo.FLAG_SYSTEM);
        install(context, "com.example.browser", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);

        List<String> packages = new ArrayList<String>();
        for (AppInfo app : new AppInfoService(context).getAppInfos()) {
            packages.add(app.getPackageName());
        }
        Collections.sort(packages);
        assertEquals("[com.example.browser, com.example.game, com.talrilia.app]", packages.toString());
    }
}
