/*
 * Covers the update check that runs when MainActivity launches. The cases are a forced update that
 * finishes the app and runs DownloadIntentService through to an install intent and one
 * notification, an optional update offering cancel and confirm, no dialog for the newest version
 * code, and a connectivity broadcast on a device without mobile network info. The version code set
 * with useVersionCode before launch decides which case appears; without it the launch shows the
 * forced dialog.
 */
package com.talrilia.app.update;

import static com.ly.adpoymer.StubServer.waitFor;
import static com.talrilia.app.AppScreen.deviceWithStorage;
import static com.talrilia.app.AppScreen.launch;
import static com.talrilia.app.AppScreen.useVersionCode;
import static com.talrilia.app.AppScreen.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.talrilia.app.R;
import com.talrilia.app.service.DownloadIntentService;
import com.talrilia.app.ui.activity.MainActivity;
import com.talrilia.app.update.downloader.Downloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the forced-update test writes the APK under
        // Downloader.mDownloadDir.
        deviceWithStorage();
    }

    /**
     * Waits until the newest dialog is a CustomDialog, passing over any other dialog the launch
     * shows, and then returns it.
     */
    private static Dialog updateDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof CustomDialog;
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The "\\A" delimiter makes Scanner.next return the whole response as one string.
     */
    private static String devices() throws Exception {
        InputStream in = new URL("http://api.talrilia.example/api/device/list").openStream();
        String list = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return list;
    }

    @Test
    public void forcedUpdateLeavesTheAppAndDownloadsTheNewVersion() throws Exception {
        final MainActivity activity = launch();
        Dialog dialog = updateDialog();
        // The forced dialog shows only one text after the message, where the optional dialog shows
        // both a cancel and a confirm text.
        assertEquals("[发现新版本, 1. 新增收益明细\n2. 修复已知问题, 发现新版本]",
                visibleTexts(dialog.getWindow().getDecorView()).toString());
        // The server's device list must come to include this build's Build.MODEL.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return devices().contains("\"model\": \"" + Build.MODEL + "\"");
            }
        });

        dialog.findViewById(R.id.btnPositive).performClick();
        // Confirming a forced update finishes MainActivity.
        assertTrue(activity.isFinishing());
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadIntentService.class.getName(), download.getComponent().getClassName());

        // Robolectric records a started service without running it, so DownloadIntentService is
        // built from the captured intent and started by hand.
        Robolectric.buildService(DownloadIntentService.class, download).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peekNextStartedActivity leaves the intent in place for the
                // getNextStartedActivity call below.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // The install intent is read from the application, not from the finished activity, and
        // must point at a content URI.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        File apk = new File(Downloader.mDownloadDir + "talrilia-2.0.apk");
        assertEquals("content", install.getData().getScheme());
        InputStream given = activity.getContentResolver().openInputStream(install.getData());
        // ISO-8859-1 maps each byte to one char, so the string length equals the byte count: 9825
        // bytes through the content URI, matching the file's size on disk.
        assertEquals(9825, new Scanner(given, "ISO-8859-1").useDelimiter("\\A").next().length());
        given.close();
        assertEquals(9825, apk.length());
        // No file with the POSTFIX_TEMP suffix may remain once the download has completed.
        assertFalse(new File(apk.getPath() + Downloader.POSTFIX_TEMP).exists());
        NotificationManager notices = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected.
        assertEquals(1, shadowOf(notices).size());
    }

    @Test
    public void optionalUpdateOffersBothChoicesAndOkDownloads() throws Exception {
        // Version code 4 gets the optional dialog, while 5 in newestAppShowsNoDialog gets none.
        useVersionCode(4);
        MainActivity activity = launch();
        Dialog dialog = updateDialog();
        assertEquals("[发现新版本, 1. 新增收益明细\n2. 修复已知问题, 取     消, 确     定]",
                visibleTexts(dialog.getWindow().getDecorView()).toString());

        dialog.findViewById(R.id.btnPositive).performClick();
        assertFalse(activity.isFinishing());
        // Confirming an optional update closes the dialog, keeps the activity open and starts the
        // download service with the APK URL.
        assertFalse(dialog.isShowing());
        assertEquals("http://api.talrilia.example/files/talrilia-2.0.apk",
                shadowOf(activity).getNextStartedService().getStringExtra("service.intent.download_url"));
    }

    @Test
    public void aDeviceWithoutAMobileRadioTakesNetworkChanges() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile network info is set to null. The test has no assertions; it passes as long as the
        // launch and the connectivity broadcast run without throwing.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        launch();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newestAppShowsNoDialog() throws Exception {
        useVersionCode(5);
        launch();
        // The sleep and the looper idle give the update check time to answer before asserting that
        // no CustomDialog was shown.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }
}
