/*
 * Drives the earn section of MainActivity against the servers the tests reach over HTTP, using the
 * AppScreen helpers to set an IMEI, launch the app, switch sections and wait for rows. The first
 * test checks the listed ads, the balance, an impression event and the detail and wallet
 * activities opened from the header. The second taps two ads, then reads the points credited on
 * the server and refreshes to see the new balance. The third cuts the servers off and expects the
 * loading view to go. Each expected balance depends on the IMEI set before launch.
 */
package com.talrilia.app.ui.fragment;

import static com.ly.adpoymer.StubServer.events;
import static com.ly.adpoymer.StubServer.waitFor;
import static com.talrilia.app.AppScreen.launch;
import static com.talrilia.app.AppScreen.serversReachable;
import static com.talrilia.app.AppScreen.showSection;
import static com.talrilia.app.AppScreen.useImei;
import static com.talrilia.app.AppScreen.visibleTexts;
import static com.talrilia.app.AppScreen.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talrilia.app.R;
import com.talrilia.app.service.methtwo.DownloadService;
import com.talrilia.app.ui.activity.EarnMoneyDetialActivity;
import com.talrilia.app.ui.activity.MainActivity;
import com.talrilia.app.ui.activity.WalletActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EarnMoneyFragmentTest {

    /**
     * Returns a condition for waitFor that compares the TextView's whole current text exactly, so
     * a placeholder or an older balance keeps the wait going.
     */
    private static Callable<Boolean> shows(final TextView view, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        };
    }

    @Test
    public void earnScreenListsTheAdsAndTheBalanceThenOpensDetailAndWallet() throws Exception {
        // The IMEI is set before launch; with this one the expected balance is 12.34元 and the
        // wallet intent carries member id M1001.
        useImei("860000000000001");
        MainActivity activity = launch();
        EarnMoneyFragment earn = (EarnMoneyFragment) showSection(activity, R.id.rbEarn);
        waitForRows(earn.recyclerView, 5);
        waitFor(shows(earn.txt_balance, "12.34元"));
        // events() doubles as the failure message, so a miss prints every recorded request; the
        // entry wanted is an impression on /track/yifu-imp for ad id 1.
        assertTrue(events(), events().contains("\"path\": \"/track/yifu-imp\", \"query\": \"id=1\""));

        earn.rel_detial.performClick();
        // getNextStartedActivity removes the intent it returns, so each intent is read right after
        // its own click and the wallet read below does not see the detail intent again.
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        final EarnMoneyDetialActivity detail = Robolectric.buildActivity(EarnMoneyDetialActivity.class, detailIntent)
                .setup().get();
        waitForRows((RecyclerView) detail.findViewById(R.id.recyclerView), 2);
        ShadowLooper.idleMainLooper();
        String rows = visibleTexts(detail.findViewById(R.id.recyclerView)).toString();
        // Rows flatten into visible texts in order (title, time, points), so this prefix pins the
        // first two rows and their order.
        assertTrue(rows, rows.startsWith("[阅读奖励, 2026-12-01 09:30, +34, 点击广告, 2026-11-30 20:15, +5"));

        earn.rel_withdraw.performClick();
        Intent walletIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals("M1001", walletIntent.getStringExtra("memberid"));
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, walletIntent).setup().get();
        waitFor(shows((TextView) wallet.findViewById(R.id.tvWalletBalance), "余额：12.34元"));
    }

    @Test
    public void tappingAnAdCreditsFivePointsFiresItsClicksAndRunsItsAction() throws Exception {
        // This IMEI starts at 0.00元, so the credit from the taps below is all that the refreshed
        // balance shows.
        useImei("860000000000777");
        MainActivity activity = launch();
        final EarnMoneyFragment earn = (EarnMoneyFragment) showSection(activity, R.id.rbEarn);
        waitForRows(earn.recyclerView, 5);
        waitFor(shows(earn.txt_balance, "0.00元"));

        // The first ad is expected to start DownloadService with the APK URL as an extra. The
        // second ad is expected to open its landing page as an activity and record a click for id
        // 2.
        earn.recyclerView.getChildAt(0).performClick();
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://api.v2.sdk.adserver.example/files/game.apk",
                download.getStringExtra("service.intent.download_url"));
        earn.recyclerView.getChildAt(1).performClick();
        assertEquals("http://ads.example/landing?id=2", shadowOf(activity).getNextStartedActivity().getDataString());
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return events().contains("\"path\": \"/track/yifu-click\", \"query\": \"id=2\"");
            }
        });

        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Points are read straight from the server for this IMEI. The trailing comma in
                // the match keeps 10 from matching a longer number such as 100.
                InputStream in = new URL("http://api.talrilia.example/api/points?imei=860000000000777").openStream();
                String account = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                in.close();
                return account.contains("\"points\": 10,");
            }
        });
        // onRefresh is called directly. Two taps at five points each give 10 points, which the
        // fragment shows as 0.10元, one point per fen.
        earn.onRefresh();
        waitFor(shows(earn.txt_balance, "0.10元"));
    }

    @Test
    public void aFailedFirstLoadTakesTheLoadingViewAway() throws Exception {
        // The launch still reaches the servers; only the earn section's first load is made to
        // fail.
        MainActivity activity = launch();
        serversReachable(false);
        try {
            final EarnMoneyFragment earn = (EarnMoneyFragment) showSection(activity, R.id.rbEarn);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return earn.loadingView.getVisibility() == View.GONE;
                }
            });
        } finally {
            // Reachability is restored in finally, so it comes back even when the wait times out.
            serversReachable(true);
        }
    }
}
