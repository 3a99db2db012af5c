package com.talrilia.app;

import static com.ly.adpoymer.StubServer.waitFor;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.adpoymer.http.HttpConnect;
import com.ly.adpoymer.interfaces.NativeListener;
import com.ly.adpoymer.manager.AdManager;
import com.ly.adpoymer.manager.NativeManager;
import com.ly.adpoymer.util.ChannelUtils;
import com.talrilia.app.ui.activity.MainActivity;
import com.talrilia.app.update.downloader.Downloader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the app started and used as a person does, on a device set up as a test needs,
 * and the texts its screens show.
 */
public final class AppScreen {

    /**
     * Read once, so serversReachable(true) puts back the port the test run was started with.
     */
    private static final String SERVER_PORT = System.getProperty("http.proxyPort");

    private AppScreen() {
    }

    /**
     * Cuts the way to every server, as a lost network does, or gives it back.
     */
    public static void serversReachable(boolean reachable) {
        // Both schemes are pointed at port 1, so neither plain nor secure requests reach the
        // server.
        System.setProperty("http.proxyPort", reachable ? SERVER_PORT : "1");
        System.setProperty("https.proxyPort", reachable ? SERVER_PORT : "1");
    }

    /**
     * Keeps the ad SDK's requests waiting until the returned latch is counted down.
     */
    public static CountDownLatch holdAdRequests(Context context) {
        // The blocking task occupies the SDK's single request thread, and later requests queue
        // behind it.
        final CountDownLatch hold = new CountDownLatch(1);
        HttpConnect.getInstance(context).getScheduler().execute(new Runnable() {
            public void run() {
                try {
                    // The wait is capped at 20 seconds, so a test that never counts down does not
                    // stall the thread for good.
                    hold.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Keeps the interrupt visible to the scheduler.
                    Thread.currentThread().interrupt();
                }
            }
        });
        return hold;
    }

    /**
     * The listener of the last native ad request, which the ad network answers.
     */
    @SuppressWarnings("unchecked")
    public static NativeListener nativeListener(Context context) throws Exception {
        // The private map is declared on AdManager but read from the NativeManager instance. It is
        // keyed by the app's channel key.
        Field listeners = AdManager.class.getDeclaredField("nativeListenerList");
        listeners.setAccessible(true);
        return ((Map<String, NativeListener>) listeners.get(NativeManager.getInstance(context)))
                .get(ChannelUtils.getKey(context));
    }

    /**
     * Starts the app at its launcher, as a person does, and waits for the news tabs.
     */
    public static MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The pager gets its adapter only once the tabs have loaded.
                return pager.getAdapter() != null;
            }
        });
        return activity;
    }

    /**
     * Gives the device this IMEI, as its telephony service reports it.
     */
    public static void useImei(String imei) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setDeviceId(imei);
    }

    /**
     * A device with its storage mounted and room to spare (the host's has neither unless told),
     * and the downloader's folder on it.
     */
    public static void deviceWithStorage() throws Exception {
        // Cleared before the storage is set up, so FileProvider resolves the new folders.
        forgetFileProviderRoots();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Downloader.getInstance().setDownloadPath(RuntimeEnvironment.getApplication(), null);
    }

    /**
     * The host gives each test new folders, while FileProvider keeps the first ones it saw.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Makes the installed app report this version code, as an older or newer build would.
     */
    public static void useVersionCode(int versionCode) {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
    }

    /**
     * The section of the bottom bar with this button, made current.
     */
    public static Fragment showSection(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            // The fragment list can hold nulls; only the visible fragment in the section container
            // counts.
            if (fragment != null && fragment.isVisible() && fragment.getId() == R.id.sectionContainer) {
                return fragment;
            }
        }
        throw new AssertionError("no section shown");
    }

    /**
     * The tab at this index, made current.
     */
    public static Fragment showTab(MainActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(index, false);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /**
     * Waits, for up to ten seconds, until there are at least count rows.
     */
    public static void waitForRows(final RecyclerView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
            }
        });
    }

    /**
     * A finger's tap on the middle of the view, through its parent's touch handling.
     */
    public static void tap(View parent, View child) {
        // Coordinates in the parent's frame. For example, left 100 and width 50 give x = 125.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is lifted 50 ms after touching down, well short of a long press, so the touch
        // reads as a click.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Subclasses such as Button count as text. Empty texts are left out.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
