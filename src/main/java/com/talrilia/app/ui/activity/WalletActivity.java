/*
 * Looks up one member's wallet balance. The memberid extra is shown at once and sent to the API
 * service. The request runs on the io scheduler and its answer comes back on the main thread,
 * where the balance text is filled in. On any error that text is replaced by a member-not-found
 * message.
 */
package com.talrilia.app.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.talrilia.app.R;
import com.talrilia.app.base.AppClientNew;
import com.talrilia.app.base.SubscriberCallBack;
import com.talrilia.app.model.YiFuPointsEntry;

import java.text.DecimalFormat;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The wallet of the "memberid" it is opened with: that member's balance on the server.
 */
public class WalletActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setTitle("我的钱包");
        String memberid = getIntent().getStringExtra("memberid");
        ((TextView) findViewById(R.id.tvMemberId)).setText("会员号：" + memberid);
        // Declared final so that the anonymous subscriber can write into it after the request
        // returns.
        final TextView balance = (TextView) findViewById(R.id.tvWalletBalance);
        AppClientNew.getApiService().getWallet(memberid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<YiFuPointsEntry>() {
                    @Override
                    protected void onSuccess(YiFuPointsEntry response) {
                        // Points are hundredths of a yuan, and dividing by 100.0 avoids integer
                        // truncation: with the 0.00 pattern, 12345 shows as 123.45 and 5 shows as
                        // 0.05.
                        balance.setText("余额：" + new DecimalFormat("0.00").format(response.getPoints() / 100.0) + "元");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Runs the base class's error handling before the text is overwritten.
                        super.onError(e);
                        balance.setText("没有找到该会员");
                    }
                });
    }
}
