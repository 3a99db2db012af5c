package com.talrilia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.manager.NativeManager;
import com.talrilia.app.R;
import com.talrilia.app.model.HomeTabEntry;
import com.talrilia.app.model.UpdateResponeEntry;
import com.talrilia.app.presenter.HomePresenter;
import com.talrilia.app.ui.fragment.EarnMoneyFragment;
import com.talrilia.app.ui.fragment.NewsListFragment;
import com.talrilia.app.ui.fragment.RecommendListFragment;
import com.talrilia.app.ui.fragment.YiFuLeFragment;
import com.talrilia.app.update.IUpdate;
import com.talrilia.app.update.Update;
import com.talrilia.app.view.IHomeView;
import com.talrilia.app.view.IUpDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the news tabs from the server, one list each, the first being the recommend tab;
 * beside them the earn-money and ads-page sections. At start it checks for a newer version.
 */
public class MainActivity extends AppCompatActivity implements IHomeView, IUpDataView, IUpdate {

    /**
     * Gets the result of a screen a list opened, such as the news detail.
     */
    public interface onActivityResultListener {
        void onResultlistener(int requestCode, int resultCode, Intent data);
    }

    /**
     * Holds one listener; setting another replaces it.
     */
    private onActivityResultListener mOnActivityResultListener;
    private HomePresenter homePresenter;
    private ViewPager viewPager;
    private View sectionContainer;
    private Fragment earnMoneyFragment;
    private Fragment yiFuLeFragment;
    /**
     * Kept so that onDestroy can detach it and unregister its receiver.
     */
    private Update update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sectionContainer = findViewById(R.id.sectionContainer);
        ((RadioGroup) findViewById(R.id.rgSections)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showSection(checkedId);
            }
        });
        // The lists put a native ad among their news, so its manager is set up first.
        NativeManager.getInstance(this).init(new AdConfig(this));
        homePresenter = new HomePresenter(this);
        // The tabs come from the server. Until they arrive the pager has no adapter; on failure
        // only a toast shows.
        homePresenter.getHomeTabs();
        update = new Update(this, android.R.drawable.stat_sys_download, this);
        // Registered so that onForceUpdate and the other update callbacks reach this screen.
        update.registerListener(this);
        update.obtainNewVersion();
    }

    /**
     * The news tabs, or the earn-money or ads-page section, each section built when first shown.
     */
    private void showSection(int checkedId) {
        // Any id other than the news button hides the pager.
        boolean news = checkedId == R.id.rbNews;
        viewPager.setVisibility(news ? View.VISIBLE : View.GONE);
        sectionContainer.setVisibility(news ? View.GONE : View.VISIBLE);
        // Both sections are hidden first so only the chosen one shows. Fragments already added are
        // kept and keep their state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (earnMoneyFragment != null) {
            transaction.hide(earnMoneyFragment);
        }
        if (yiFuLeFragment != null) {
            transaction.hide(yiFuLeFragment);
        }
        if (checkedId == R.id.rbEarn) {
            // Built and added once, on first selection.
            if (earnMoneyFragment == null) {
                earnMoneyFragment = new EarnMoneyFragment();
                transaction.add(R.id.sectionContainer, earnMoneyFragment);
            }
            transaction.show(earnMoneyFragment);
        } else if (checkedId == R.id.rbAds) {
            if (yiFuLeFragment == null) {
                yiFuLeFragment = new YiFuLeFragment();
                transaction.add(R.id.sectionContainer, yiFuLeFragment);
            }
            transaction.show(yiFuLeFragment);
        }
        // commit schedules the transaction on the main thread; it does not run at once.
        transaction.commit();
    }

    @Override
    public void onGetHomeTabSuccess(List<HomeTabEntry> homeTabEntries) {
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < homeTabEntries.size(); i++) {
            HomeTabEntry tab = homeTabEntries.get(i);
            // Position 0 is always the recommend tab, whatever its code; the rest are plain news
            // lists.
            fragments.add(i == 0 ? RecommendListFragment.newInstance(tab.code) : NewsListFragment.newInstance(tab.code));
            titles.add(tab.name);
        }
        // The lists are fixed before the adapter is made, so getItem and getCount stay in step.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // titles runs index for index with fragments.
                return titles.get(position);
            }
        });
    }

    @Override
    public void onError() {
        Toast.makeText(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    // The update dialog and its download need nothing more from this screen than leaving it on a
    // forced update, so the other update callbacks have nothing to do here.
    @Override
    public void onPostSuccess(UpdateResponeEntry response) {
    }

    /**
     * A forced update leaves the app: it is used again once the new version is installed.
     */
    @Override
    public void onForceUpdate() {
        finish();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onNewest() {
    }

    @Override
    public void onFileExist(String path) {
    }

    public void setOnActivityResultListener(onActivityResultListener listener) {
        mOnActivityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on after super, which hands fragments their own results first.
        if (mOnActivityResultListener != null) {
            mOnActivityResultListener.onResultlistener(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Presenter and update are both detached before super, so no late answer touches this
        // screen. The receiver is unregistered so it does not outlive the activity.
        homePresenter.detachView();
        update.detachView();
        update.UnregisterReceiver();
        super.onDestroy();
    }
}
