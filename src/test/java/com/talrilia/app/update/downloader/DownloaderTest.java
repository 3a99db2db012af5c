/*
 * These Robolectric tests drive the downloader from Downloader.getInstance() through one listener,
 * which writes some callbacks as short strings into a synchronized events list. Each test then
 * waits on that list or checks it. setUp prepares storage, registers the listener and starts a
 * LocalFileServer whose paths misbehave in fixed ways. tearDown undoes what the tests change on
 * the downloader. Some checks read events straight after addTask with no wait, so the test expects
 * the file-exists outcome to be reported before addTask returns.
 */
package com.talrilia.app.update.downloader;

import static com.ly.adpoymer.StubServer.waitFor;
import static com.talrilia.app.AppScreen.deviceWithStorage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrilia.app.update.downloader.exception.DownloadError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private static final String APK = "http://api.talrilia.example/files/talrilia-2.0.apk";

    /**
     * The download callbacks and the test thread both touch this list, so its add and contains
     * calls go through the synchronized wrapper.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Context context;
    private Downloader downloader;
    private LocalFileServer server;

    /**
     * Only the callbacks whose results the tests check are recorded. Each record is the kind plus
     * the url, but "completed" carries the tag instead. The tests match it against the name given
     * to addTask, as in "completed resumed.apk".
     */
    private final IDownloadListener listener = new IDownloadListener() {
        public void onTaskStart(Context c, String url, String savePath) { events.add("start " + url); }
        public void onUpdateProgress(Context c, String url, String tag, float percent, long length, long all,
                                     float speed, long remainTime) { }
        public void onRestoreData(Context c, String url, int length) { }
        public void onCompleted(Context c, String url, String tag, String savePath) { events.add("completed " + tag); }
        public void onError(Context c, String url, int code, String msg) { events.add("error " + url + " " + code); }
        public void onTaskCancel(Context c, String url, long length, String savePath) { events.add("cancel " + url); }
        public void onTaskAdded(Context c, String url, String savePath) { }
        public void onTaskRetry(Context c, String url, int retryCount) { }
        public void onFileExist(Context c, String url, String savePath) { events.add("exists " + url); }
        public void onTaskWaiting(String url, boolean isNeedWait) { }
        public void onHasFreeThread() { }
        public void onPrepareTaskCompletedNotification(Context c, String url, String title, Notification n) { }
        public void onPrepareTaskUpdatedNotification(Context c, String url, Notification n) { }
        public void onWaitingTaskAutoStarted(String url) { }
        public void onTaskExist(Context c, String url) { events.add("running " + url); }
        public void onTaskDelete(Context c, String url, String file) { events.add("deleted " + url); }
    };

    @Before
    public void setUp() throws Exception {
        deviceWithStorage();
        context = RuntimeEnvironment.getApplication();
        downloader = Downloader.getInstance();
        downloader.registerListener(listener);
        server = new LocalFileServer();
    }

    /**
     * The theTaskLimit test lowers the task limit to 1. Restoring it to 3 lets
     * stopStopAllAndDeleteEndTheirTasks start all three of its held tasks.
     */
    @After
    public void tearDown() throws Exception {
        // Closing the server releases any held responses, so their handler threads end.
        server.close();
        downloader.stopAllTask(context);
        downloader.setTaskLimit(context, 3);
        downloader.removeListener(listener);
    }

    /**
     * The string must match exactly, including the numeric error code, since contains compares
     * whole entries.
     */
    private void waitForEvent(final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    /**
     * The name is appended with no separator, so this relies on getDownloadPath ending in one.
     */
    private File file(String name) {
        return new File(downloader.getDownloadPath(context) + name);
    }

    /**
     * Reads the whole body of APK into memory. It is the reference for byte-by-byte comparison and
     * the source of partial temp files.
     */
    private static byte[] apkBytes() throws Exception {
        InputStream in = new URL(APK).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Imitates a download cut off after length bytes by writing the first length bytes under the
     * temp name. length must not exceed content.length, or write throws.
     */
    private void writeTemp(String name, byte[] content, int length) throws Exception {
        FileOutputStream out = new FileOutputStream(file(name + Downloader.POSTFIX_TEMP));
        out.write(content, 0, length);
        out.close();
    }

    /**
     * The temp file holds the first 1000 bytes. The test expects the download to resume from
     * there, end with the full body byte for byte, and remove the temp file. A second addTask for
     * the same name must then report that the file exists.
     */
    @Test
    public void resumesAPartialFileAndTellsWhenItAlreadyExists() throws Exception {
        byte[] apk = apkBytes();
        writeTemp("resumed.apk", apk, 1000);
        downloader.addTask(context, APK, "resumed.apk");
        waitForEvent("completed resumed.apk");

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        InputStream in = new java.io.FileInputStream(file("resumed.apk"));
        for (int b; (b = in.read()) != -1; ) {
            saved.write(b);
        }
        in.close();
        assertArrayEquals(apk, saved.toByteArray());
        assertFalse(file("resumed.apk" + Downloader.POSTFIX_TEMP).exists());

        downloader.addTask(context, APK, "resumed.apk");
        assertTrue(events.contains("exists " + APK));
    }

    /**
     * The temp file already holds every byte, so resuming would start at apk.length, one past the
     * last byte. The test expects the FILE_POSITION_OVER_RANGE code.
     */
    @Test
    public void resumingPastTheEndIsOutOfRange() throws Exception {
        byte[] apk = apkBytes();
        writeTemp("whole.apk", apk, apk.length);
        downloader.addTask(context, APK, "whole.apk");
        waitForEvent("error " + APK + " " + DownloadError.ERROR_FILE_POSITION_OVER_RANGE.code);
    }

    /**
     * /short/ promises 1000 bytes but sends 500 and closes. The test expects the task to end with
     * the IOEXCEPTION code.
     */
    @Test
    public void aShortBodyFailsAfterItsRetries() throws Exception {
        String url = server.url("/short/a.bin");
        downloader.addTask(context, url, "short.bin");
        waitForEvent("error " + url + " " + DownloadError.ERROR_IOEXCEPTION.code);
    }

    /**
     * /unsized/ sends a Content-Range but no Content-Length and ends its body by closing. The
     * saved file must still hold all 1000 bytes.
     */
    @Test
    public void aBodyWithoutALengthIsReadToItsEnd() throws Exception {
        String url = server.url("/unsized/a.bin");
        downloader.addTask(context, url, "unsized.bin");
        waitForEvent("completed unsized.bin");
        assertEquals(1000, file("unsized.bin").length());
    }

    @Test
    public void aHostThatCannotBeFoundEndsAsAServiceError() throws Exception {
        // Names under .invalid are reserved and never resolve, so the lookup fails. The test
        // expects the SERVICE code.
        String url = "http://no-such-host.invalid/a.bin";
        // The device reaches that host directly, so its name is looked up and not found.
        System.setProperty("http.nonProxyHosts", "*.invalid");
        try {
            downloader.addTask(context, url, "unknown.bin");
            waitForEvent("error " + url + " " + DownloadError.ERROR_SERVICE.code);
        } finally {
            // System properties outlive the test, so the property is cleared even when the wait
            // fails.
            System.clearProperty("http.nonProxyHosts");
        }
    }

    @Test
    public void aListenerThatLeavesWhileBeingToldLetsTheOthersHearIt() throws Exception {
        // Only two calls are handled. equals compares identity, so removeListener can find this
        // proxy. onFileExist makes the proxy remove itself while it is being notified. The void
        // callbacks ignore the null returned for everything else.
        IDownloadListener leaving = (IDownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IDownloadListener.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        }
                        if (method.getName().equals("onFileExist")) {
                            downloader.removeListener((IDownloadListener) proxy);
                        }
                        return null;
                    }
                });
        // Re-registering puts the leaving listener ahead of the recording one in registration
        // order.
        downloader.removeListener(listener);
        downloader.registerListener(leaving);
        downloader.registerListener(listener);
        // An empty kept.apk is enough for addTask to report the file as existing, and the
        // recording listener must still hear it.
        new FileOutputStream(file("kept.apk")).close();
        downloader.addTask(context, APK, "kept.apk");
        assertTrue(events.contains("exists " + APK));
    }

    @Test
    public void aLengthThatDoesNotMatchTheFileFails() throws Exception {
        // /mismatch/ sends 1000 bytes but its Content-Range names a total of 2000. The test
        // expects the FILE_LENGTH code and no saved file left behind.
        String url = server.url("/mismatch/a.bin");
        downloader.addTask(context, url, "mismatch.bin");
        waitForEvent("error " + url + " " + DownloadError.ERROR_FILE_LENGTH.code);
        assertFalse(file("mismatch.bin").exists());
    }

    @Test
    public void theTaskLimitQueuesTasksAndOnlyWifiRefusesTheQueuedOne() throws Exception {
        downloader.setTaskLimit(context, 1);
        String held = server.url("/held/a.bin");
        // With a limit of 1, the held task occupies the only slot until release. The APK task has
        // to wait, and the same held url added again is reported as already running.
        downloader.addTask(context, held, "held.bin");
        downloader.addTask(context, APK, "queued.apk");
        downloader.addTask(context, held, "again.bin");
        waitForEvent("start " + held);
        // This gives a wrongly started queued task time to show up before the check that it did
        // not start.
        Thread.sleep(300);
        assertFalse(events.toString(), events.contains("start " + APK));
        assertTrue(events.contains("running " + held));

        // Only-Wi-Fi is switched on while the APK task is still queued. The held task was already
        // running and completes, but the queued one is refused. This relies on the default network
        // Robolectric reports not being Wi-Fi.
        downloader.setDownloadOnlyWifi(true);
        server.release();
        waitForEvent("completed held.bin");
        waitForEvent("error " + APK + " " + DownloadError.ERROR_ONLY_WIFI.code);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The only-Wi-Fi flag stays on, so this add succeeds only because the active network is
        // now a connected Wi-Fi network.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        downloader.addTask(context, APK, "queued.apk");
        waitForEvent("completed queued.apk");
    }

    @Test
    public void stopStopAllAndDeleteEndTheirTasks() throws Exception {
        String first = server.url("/held/1.bin");
        String second = server.url("/held/2.bin");
        String third = server.url("/held/3.bin");
        downloader.addTask(context, first, "1.bin");
        downloader.addTask(context, second, "2.bin");
        downloader.addTask(context, third, "3.bin");
        waitForEvent("start " + third);

        downloader.stopTask(context, first);
        // Stopping one task must give exactly one cancel event.
        assertEquals(Arrays.asList("cancel " + first), cancels());
        // The test expects deleting to report "deleted", remove the temp file and give no cancel
        // event, since the later cancel list leaves the second url out.
        downloader.deleteTask(context, second);
        assertTrue(events.contains("deleted " + second));
        assertFalse(file("2.bin" + Downloader.POSTFIX_TEMP).exists());
        downloader.stopAllTask(context);
        // The first task was already stopped, so stopAllTask adds a cancel only for the third.
        assertEquals(Arrays.asList("cancel " + first, "cancel " + third), cancels());

        // Releases the held responses. The sleep and idling the main looper let any late callback
        // run before the check that none of the stopped tasks completed or failed.
        server.release();
        Thread.sleep(500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(events.toString(), events.toString().contains("completed") || events.toString().contains("error"));
    }

    /**
     * Keeps the recorded order, so the equality checks above also check the order of cancels.
     */
    private List<String> cancels() {
        List<String> cancels = new ArrayList<String>();
        for (String event : events) {
            if (event.startsWith("cancel")) {
                cancels.add(event);
            }
        }
        return cancels;
    }
}
