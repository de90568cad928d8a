/*
 * Walks the app screen by screen under Robolectric against the server that Harness starts. It goes
 * through the splash, the guide and the main tab, then a simulated second process start. A new
 * user then signs up, sets a gesture pattern, borrows, repays and opens the history. Each show
 * call prints the screen's visible texts and saves a PNG. Steps depend on earlier ones through the
 * stored app state, so their order matters. Helpers from HomeLoanTest, AccountTest and Borrower
 * drive navigation, typing and server-side profile data.
 */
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
import cn.evralin.wugb.activity.gesture.GestureEditActivity;
import cn.evralin.wugb.activity.homepage.ApplyLoanActivity;
import cn.evralin.wugb.activity.homepage.repay.RepayActivity;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.activity.login.SignUpActivity;
import cn.evralin.wugb.activity.mine.history.HistoryActivity;
import cn.evralin.wugb.loan.Borrower;
import cn.evralin.wugb.loan.HomeLoanTest;
import cn.evralin.wugb.login.AccountTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app under Robolectric with the stand-in server, launched as the launcher would,
 * walked on as a first-time user, then as a new user who signs up, borrows, repays and looks at the history.
 * Prints each screen's texts and saves a PNG of each under target/screens/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServer() {
        // Starts the server once for the class and prints the port it listens on.
        System.out.println("stand-in server on port " + Harness.server().port());
    }

    @Test
    public void start() throws Exception {
        // Gives the app's start requests time to be answered before the first screen is built.
        Harness.pump(1500);

        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        show(init, "01-splash");
        // Advances the looper clock past the splash's delay. The next started activity is then the
        // guide.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(init).getNextStartedActivity();

        Activity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.page);
        // Shows all three guide pages in turn, each idled so its layout is drawn before the
        // picture.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            show(guide, "02-guide-" + (i + 1));
        }
        // Clicks the enter button found on whichever pager page has it visible.
        visibleChild(pager, R.id.enter).performClick();
        next = shadowOf(guide).getNextStartedActivity();

        // The controller is kept, not just the activity, so that newIntent can later be delivered
        // to the same instance.
        ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        // Twelve rounds of 200 ms of real waiting plus 250 ms of looper time. This lets network
        // answers arrive and delayed image deliveries run before the home screen is saved.
        for (int i = 0; i < 12; i++) {
            Harness.pump(200);
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS); // Picasso hands images over after a delay
        }
        show(main.get(), "03-main-home");
        // Delivers a new intent with JUMP_TAB 2 to the running activity. This switches it to the
        // mine tab without building a new one.
        main.newIntent(new Intent(main.get(), MainTabActivity.class).putExtra("JUMP_TAB", 2));
        Harness.pump(1000);
        show(main.get(), "04-main-mine");

        // A second start of the app process: the caches come back from the database before any answer.
        RuntimeEnvironment.getApplication().onCreate();
        // Prints true when the product fee table came back from the database, before any network
        // answer.
        System.out.println("second start: config read back from the database: "
                + (ConfigInfoManager.getInstance().getConfigInfo().getProductFee() != null));
        Activity again = Robolectric.buildActivity(InitActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // The splash's choice on this launch is printed, not asserted.
        next = shadowOf(again).getNextStartedActivity();
        System.out.println("second launch opens " + next.getComponent().getShortClassName());
        Activity second = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        Harness.pump(2000);
        show(second, "05-second-launch");

        // A new user: signs up from the mine tab, sets a pattern, borrows from the home, repays, looks at the history.
        String phone = "13600000001";
        // Sign-up starts from the mine tab's login image. Each next activity is taken from the one
        // that started it.
        second.findViewById(R.id.main_tab_mine).performClick();
        Harness.pump(500);
        second.findViewById(R.id.loginImg).performClick();
        Activity login = HomeLoanTest.next(second, LoginActivity.class);
        login.findViewById(R.id.signup).performClick();
        Activity signUp = HomeLoanTest.next(login, SignUpActivity.class);
        AccountTest.type(signUp, R.id.account, phone);
        signUp.findViewById(R.id.getVcode).performClick();
        AccountTest.type(signUp, R.id.vcode, AccountTest.awaitCode(phone, "registerCode")); // as read from the SMS
        AccountTest.type(signUp, R.id.pwd, "abc12345");
        show(signUp, "06-signup");
        signUp.findViewById(R.id.signup).performClick();
        Activity gesture = HomeLoanTest.next(signUp, GestureEditActivity.class);
        View lock = gesture.findViewById(R.id.gesturepwd_create_lockview);
        // The same four points are drawn twice, with a picture taken between the two drawings.
        AccountTest.draw(lock, 0, 1, 2, 5);
        show(gesture, "07-gesture");
        AccountTest.draw(lock, 0, 1, 2, 5);
        // The main tab is rebuilt from the intent the gesture screen started. The controller is
        // kept so HomeLoanTest can act on it.
        ActivityController<MainTabActivity> tab = Robolectric.buildActivity(MainTabActivity.class,
                HomeLoanTest.started(gesture)).setup();
        MainTabActivity home = tab.get();
        home.findViewById(R.id.main_tab_mine).performClick();
        HomeLoanTest.see(home, "136****0001");
        show(home, "08-mine-logged-in");

        // Fills the five profile sections on the server for this phone, so the home screen offers
        // a loan.
        for (int step = 1; step <= 5; step++) Borrower.fill(phone, step); // identity, work, contact, photos, card
        home.findViewById(R.id.main_tab_home).performClick();
        // Brings the main tab back after the tab change. The borrow button's text is then checked.
        HomeLoanTest.back(tab);
        HomeLoanTest.see(home, "我 要 借 款");
        home.findViewById(R.id.apply).performClick();
        Activity apply = HomeLoanTest.next(home, ApplyLoanActivity.class);
        HomeLoanTest.chooseCard(apply);
        show(apply, "09-apply");
        apply.findViewById(R.id.submit).performClick();
        HomeLoanTest.done(apply, tab);
        HomeLoanTest.see(home, "申请借款中（元）", "加 速 审 核");
        show(home, "10-applying");
        // A second tap of the same button while the application is under review. The text asserted
        // next is checked on the home itself.
        home.findViewById(R.id.apply).performClick();
        HomeLoanTest.see(home, "已 加 速");
        HomeLoanTest.back(tab);
        HomeLoanTest.see(home, "我 要 还 款");
        show(home, "11-repay");
        home.findViewById(R.id.apply).performClick();
        Activity repay = HomeLoanTest.next(home, RepayActivity.class);
        HomeLoanTest.chooseCard(repay);
        show(repay, "11-repay-card");
        repay.findViewById(R.id.submit).performClick();
        HomeLoanTest.done(repay, tab);
        // After repaying, the home offers a new loan again.
        HomeLoanTest.see(home, "我 要 借 款");

        home.findViewById(R.id.main_tab_mine).performClick();
        home.findViewById(R.id.history).performClick();
        Activity history = HomeLoanTest.next(home, HistoryActivity.class);
        HomeLoanTest.see(history, "元");
        show(history, "12-history");
    }

    /**
     * Prints the activity's visible texts in layout order and the path of the PNG just saved.
     */
    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): " + Harness.texts(activity));
        System.out.println("   saved " + Harness.shot(activity, name));
    }

    /**
     * Returns the first child's view with this id that is visible, or null when no child has one.
     */
    private static View visibleChild(ViewGroup group, int id) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i).findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) return v;
        }
        return null;
    }
}
