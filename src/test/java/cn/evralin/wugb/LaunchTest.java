/*
 * Robolectric test of the launch path. It runs the splash once and follows the guide pager to the
 * main tab. It then runs the splash again in the same test, so it sees whatever the first pass
 * left stored, and checks that this launch skips the guide.
 */
package cn.evralin.wugb;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.evralin.wugb.activity.GuidePageActivity;
import cn.evralin.wugb.activity.InitActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Builds the splash and advances the main looper's clock 1100 ms, so the splash's delayed
     * posts up to then run. It returns the intent the splash started next.
     */
    private static Intent launch() {
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return shadowOf(init).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenMainTabAndSecondLaunchGoesStraightToMainTab() {
        // The server is started before the splash, since the app's start may send requests to it.
        Harness.server();
        Intent next = launch();
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.page);
        // Jumps to the third page without animation. Idling then lets the pager lay the page out.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // ViewPager's children need not be in page order, so the last child is only a fallback.
        // The loop picks whichever page shows its enter button.
        View enter = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.enter);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i).findViewById(R.id.enter);
            if (v.getVisibility() == View.VISIBLE) enter = v;
        }
        enter.performClick();
        assertEquals(MainTabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // Same splash, same test: the guide's completion is still stored, so the second launch is
        // asserted to open MainTabActivity with JUMP_TAB 0.
        Intent second = launch();
        assertEquals(MainTabActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(0, second.getIntExtra("JUMP_TAB", -1));
    }
}
