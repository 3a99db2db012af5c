package com.talrilia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ly.adpoymer.config.AdConfig;
import com.ly.adpoymer.manager.NativeManager;
import com.talrilia.app.R;
import com.talrilia.app.model.HomeTabEntry;
import com.talrilia.app.presenter.HomePresenter;
import com.talrilia.app.ui.fragment.NewsListFragment;
import com.talrilia.app.ui.fragment.RecommendListFragment;
import com.talrilia.app.view.IHomeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the news tabs from the server, one list each, the first being the recommend tab.
 */
public class MainActivity extends AppCompatActivity implements IHomeView {

    /**
     * Gets the result of a screen a list opened, such as the news detail.
     */
    public interface onActivityResultListener {
        void onResultlistener(int requestCode, int resultCode, Intent data);
    }

    private onActivityResultListener mOnActivityResultListener;
    private HomePresenter homePresenter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The lists put a native ad among their news, so its manager is set up first.
        NativeManager.getInstance(this).init(new AdConfig(this));
        homePresenter = new HomePresenter(this);
        homePresenter.getHomeTabs();
    }

    @Override
    public void onGetHomeTabSuccess(List<HomeTabEntry> homeTabEntries) {
        final List<Fragment> fragments = new ArrayList<>();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < homeTabEntries.size(); i++) {
            HomeTabEntry tab = homeTabEntries.get(i);
            fragments.add(i == 0 ? RecommendListFragment.newInstance(tab.code) : NewsListFragment.newInstance(tab.code));
            titles.add(tab.name);
        }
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
                return titles.get(position);
            }
        });
    }

    @Override
    public void onError() {
        Toast.makeText(this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    public void setOnActivityResultListener(onActivityResultListener listener) {
        mOnActivityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mOnActivityResultListener != null) {
            mOnActivityResultListener.onResultlistener(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        homePresenter.detachView();
        super.onDestroy();
    }
}
