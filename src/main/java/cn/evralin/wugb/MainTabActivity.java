/*
 * Switches between two tab fragments that both sit in one container and are shown or hidden, so
 * each keeps its state while the other is visible. onCreate either takes the fragments the
 * FragmentManager restored under their tags or adds new ones, then picks the tab from the
 * launching intent; onNewIntent and tab clicks pick again through the same selectTab.
 */
package cn.evralin.wugb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import cn.evralin.wugb.activity.homepage.HomePageFragment;
import cn.evralin.wugb.activity.mine.MineFragment;
import cn.evralin.wugb.base.BaseActivity;

/**
 * Hosts the home and "我的" tabs. Extra "JUMP_TAB": 2 opens "我的", anything else the home tab.
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {
    private static final String[] TAGS = {"home", "mine"};
    private final Fragment[] mFragments = new Fragment[2];
    private final TextView[] mTabs = new TextView[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_main_tab);
        mTabs[0] = (TextView) findViewById(R.id.main_tab_home);
        mTabs[1] = (TextView) findViewById(R.id.main_tab_mine);
        mTabs[0].setOnClickListener(this);
        mTabs[1].setOnClickListener(this);

        // After a configuration change or a process restore the manager has already re-added the
        // tagged fragments, so adding new ones here would stack a second copy of each in the
        // container.
        FragmentManager fm = getSupportFragmentManager();
        mFragments[0] = fm.findFragmentByTag(TAGS[0]);
        mFragments[1] = fm.findFragmentByTag(TAGS[1]);
        if (mFragments[0] == null) {
            mFragments[0] = new HomePageFragment();
            mFragments[1] = new MineFragment();
            fm.beginTransaction()
                    .add(R.id.main_tab_container, mFragments[0], TAGS[0])
                    .add(R.id.main_tab_container, mFragments[1], TAGS[1])
                    .commit();
        }
        selectTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so that a later getIntent() returns this intent rather than the one that first
        // started the activity.
        setIntent(intent);
        selectTab(intent);
    }

    @Override
    public void onClick(View v) {
        selectTab(v == mTabs[1] ? 1 : 0);
    }

    private void selectTab(Intent intent) {
        selectTab(intent.getIntExtra("JUMP_TAB", 0) == 2 ? 1 : 0);
    }

    /**
     * Index 0 is home and 1 is "我的", so 1 - index always names the other tab.
     * commitAllowingStateLoss lets this run from onNewIntent even after the state was saved, where
     * commit would throw.
     */
    private void selectTab(int index) {
        getSupportFragmentManager().beginTransaction()
                .show(mFragments[index])
                .hide(mFragments[1 - index])
                .commitAllowingStateLoss();
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setTextColor(i == index ? 0xFFFF7E00 : 0xFF666666);
        }
    }
}
