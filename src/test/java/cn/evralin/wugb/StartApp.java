package cn.evralin.wugb;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.activity.GuidePageActivity;
import cn.evralin.wugb.activity.InitActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app under Robolectric with the stand-in server, launched as the launcher would,
 * walked on as a first-time user. Prints each screen's texts and saves a PNG of each under target/screens/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server on port " + Harness.server().port());
    }

    @Test
    public void start() throws Exception {
        Harness.pump(1500);

        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        show(init, "01-splash");
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(init).getNextStartedActivity();

        Activity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.page);
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            show(guide, "02-guide-" + (i + 1));
        }
        visibleChild(pager, R.id.enter).performClick();
        next = shadowOf(guide).getNextStartedActivity();

        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        for (int i = 0; i < 12; i++) {
            Harness.pump(200);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); // Picasso hands images over after a delay
        }
        show(main.get(), "03-main-home");
        main.newIntent(new Intent(main.get(), MainTabActivity.class).putExtra("JUMP_TAB", 2));
        Harness.pump(1000);
        show(main.get(), "04-main-mine");

        // A second start of the app process: the caches come back from the database before any answer.
        ((AppContext) RuntimeEnvironment.getApplication()).onCreate();
        System.out.println("second start: config read back from the database: "
                + (ConfigInfoManager.getInstance().getConfigInfo().getProductFee() != null));
        Activity again = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        next = shadowOf(again).getNextStartedActivity();
        System.out.println("second launch opens " + next.getComponent().getShortClassName());
        Activity second = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        Harness.pump(2000);
        show(second, "05-second-launch");
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + Harness.texts(activity));
        System.out.println("   saved " + Harness.shot(activity, name));
    }

    private static View visibleChild(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) return v;
        }
        return null;
    }
}
