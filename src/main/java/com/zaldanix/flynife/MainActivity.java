/*
 * Builds the four tab fragments once in onCreate and wires each tab button to log an analytics tap
 * and switch to its fragment. It then opens the game tab. switchFragment keeps every fragment it
 * has shown attached, hiding rather than removing it, so each fragment keeps its state across tab
 * changes. currentFragment records the visible fragment. Both switchFragment's early return and
 * onBackPressed depend on it. Other screens can move between tabs through the public
 * switchFragment, setCheckedTab and getNewsFragment.
 */
package com.zaldanix.flynife;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioGroup;

import com.zaldanix.flynife.news.NewsFragmentHolder;
import com.zaldanix.flynife.operate.OperateFragment;
import com.zaldanix.flynife.setting.InviteFragment;
import com.zaldanix.flynife.setting.SettingFragment;

/**
 * The tab screen: game, operate, share and setting. One fragment is shown at a time; the others
 * are hidden, so their onHiddenChanged runs when they are switched to again.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Tab ids in the order used by setCheckedTab: 0 game, 1 operate, 2 share, 3 setting.
     */
    private static final int[] TAB_IDS = {
            R.id.main_tab_game, R.id.main_tab_operate, R.id.main_tab_share, R.id.main_tab_setting};

    private RadioGroup tabGroup;
    private Fragment newsFragment;
    private OperateFragment operateFragment;
    private InviteFragment inviteFragment;
    private SettingFragment settingFragment;
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AnalyticsEvents.logEvent(this, AnalyticsEvents.openApp);

        // The news fragment comes from NewsFragmentHolder. The other three are new instances each
        // time this activity is created.
        newsFragment = NewsFragmentHolder.getInstance();
        operateFragment = new OperateFragment();
        inviteFragment = new InviteFragment();
        settingFragment = new SettingFragment();

        tabGroup = findViewById(R.id.main_tabs);
        // Taps are handled per button, so setCheckedTab changes the checked tab without logging
        // a tap or switching.
        findViewById(R.id.main_tab_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(MainActivity.this, AnalyticsEvents.clickTabGame);
                switchFragment(newsFragment);
            }
        });
        findViewById(R.id.main_tab_operate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(MainActivity.this, AnalyticsEvents.clickTabOperate);
                switchFragment(operateFragment);
            }
        });
        findViewById(R.id.main_tab_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(MainActivity.this, AnalyticsEvents.clickTabShare);
                switchFragment(inviteFragment);
            }
        });
        findViewById(R.id.main_tab_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvents.logEvent(MainActivity.this, AnalyticsEvents.clickTabSetting);
                switchFragment(settingFragment);
            }
        });

        // Shows the game fragment first, then checks its tab to match. On a fresh start
        // currentFragment is null, so nothing is hidden.
        switchFragment(newsFragment);
        setCheckedTab(0);
    }

    /**
     * Shows target and hides the fragment shown before it, adding target to the container the
     * first time.
     */
    public void switchFragment(Fragment target) {
        // Without this check, reselecting the visible fragment would hide it and show it again in
        // one transaction.
        if (target == currentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // isAdded tells whether the fragment is already in the container. Adding a fragment a
        // second time makes the fragment manager throw IllegalStateException.
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.main_container, target);
        }
        // commit is asynchronous, so the change lands on a later main-loop pass. currentFragment
        // is updated at once, so a quick second tap is compared against the new target.
        transaction.commit();
        currentFragment = target;
    }

    public Fragment getNewsFragment() {
        return newsFragment;
    }

    /**
     * Checks the tab at index: 0 game, 1 operate, 2 share, 3 setting.
     */
    public void setCheckedTab(int index) {
        // index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
        tabGroup.check(TAB_IDS[index]);
    }

    @Override
    public void onBackPressed() {
        // Back first steps back inside the operate tab while it has history. Only when it has
        // none, or when another tab is shown, does the activity's normal back handling run.
        if (currentFragment == operateFragment && operateFragment.canGoBack()) {
            operateFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
