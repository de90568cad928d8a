/*
 * Robolectric tests of the home tab's loan flow, run against the test server with users made by
 * Borrower. Shared helpers drive the UI. home waits for the fee config and then builds
 * MainTabActivity, see and started pump until text or an activity appears, and next opens the
 * started screen. pick, chooseCard and touch drive wheel dialogs, card lists and seek bars, while
 * back and done resume the home tab so it reloads loan state. The tests cover fee display, a full
 * apply–cancel–accelerate–overdue–repay cycle, the order of profile screens, history, banner links
 * and money formatting. Many expected numbers match a fee of 0.3% of the amount per day.
 */
package cn.evralin.wugb.loan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Request;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.evralin.wugb.Harness;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.activity.auth.ContactInfoActivity;
import cn.evralin.wugb.activity.auth.IdentityInfoActivity;
import cn.evralin.wugb.activity.auth.TakePictureActivity;
import cn.evralin.wugb.activity.auth.WorkInfoActivity;
import cn.evralin.wugb.activity.homepage.ApplyLoanActivity;
import cn.evralin.wugb.activity.homepage.repay.RepayActivity;
import cn.evralin.wugb.activity.mine.history.HistoryActivity;
import cn.evralin.wugb.base.WebViewActivity;
import cn.evralin.wugb.network.dao.GetConfigDao;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.vo.config.BannerItem;
import cn.evralin.wugb.vo.config.ProductFee;
import cn.evralin.wugb.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A fixed 360×640 dp screen at xhdpi gives views real sizes, so touch positions computed from
 * widths land on the intended seek-bar step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeLoanTest {

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    private ActivityController<MainTabActivity> home() throws Exception {
        // MainTabActivity is built only after the config holding the product fees has been cached.
        // The wait's result is not checked, so after a 10 s timeout the screen is built anyway.
        Harness.pumpUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigInfoManager.getInstance().getConfigInfo() != null
                        && ConfigInfoManager.getInstance().getConfigInfo().getProductFee() != null;
            }
        });
        return Robolectric.buildActivity(MainTabActivity.class).setup();
    }

    /** Pumps until every text shows on the activity's window; fails with what it shows. */
    public static void see(final Activity activity, final String... texts) throws Exception {
        Callable<Boolean> all = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String t : texts) {
                    if (!Harness.texts(activity).contains(t)) return false;
                }
                return true;
            }
        };
        // The first argument is the failure message, so a failing wait shows all the text on the
        // window.
        assertTrue(Harness.texts(activity), Harness.pumpUntil(10000, all));
    }

    /** Pumps until from starts a screen; the "mine" tab's permission requests are passed over. */
    public static Intent started(final Activity from) throws Exception {
        final Intent[] intent = new Intent[1];
        Harness.pumpUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Drains started intents with no component, such as implicit ones, until one names
                // an activity or the queue is empty. Only an explicit screen ends the wait.
                do {
                    intent[0] = shadowOf(from).getNextStartedActivity();
                } while (intent[0] != null && intent[0].getComponent() == null);
                return intent[0] != null;
            }
        });
        assertNotNull(intent[0]);
        return intent[0];
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the very intent that was started, so it sees the same extras
        // the app passed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Back on the home tab, which refreshes the loan info. */
    public static void back(ActivityController<MainTabActivity> main) {
        // Pause then resume runs the home tab's resume path, which is how these tests get it to
        // fetch loan state again.
        main.pause().resume();
    }

    /** Waits for the screen to finish its request and close, then goes back home. */
    public static void done(final Activity screen, ActivityController<MainTabActivity> main) throws Exception {
        // isFinishing turns true once the screen has called finish, which these screens do after
        // their request succeeds.
        Harness.pumpUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        back(main);
    }

    private static void touch(View v, float fraction) {
        long t = SystemClock.uptimeMillis();
        // x is the point at the given fraction of the track between the paddings. For a 600 px
        // wide view with 20 px padding on each side, 0.75 gives 20 + 0.75 × 560 = 440.
        float x = v.getPaddingLeft() + fraction * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight());
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        // DOWN and UP at the same point, 50 ms apart, act as a tap that moves the bar to that
        // position.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }

    /** Turns the wheel the view opens to index and confirms. */
    private static void pick(View opener, int index) {
        opener.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setSeletion(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the card list and takes the first card. */
    public static void chooseCard(Activity activity) {
        // Waits half a second first, so the card list has loaded before its dialog opens.
        Harness.pump(500);
        activity.findViewById(R.id.bankcard).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    @Test
    public void seekBarsShowFeeAndReceivedAmountForTheAmountAndPeriod() throws Exception {
        MainTabActivity main = home().get();
        // 0.75 of the track falls on the fourth of five amount steps, 2000.
        touch(main.findViewById(R.id.seekBar), 0.75f);   // 500 1000 1500 [2000] 3000
        touch(main.findViewById(R.id.seekBar2), 0.67f);  // 7 14 [21] 30 days
        // 2000 × 21 × 0.003 = 126 yuan fee, and 2000 − 126 = 1874 received.
        see(main, "借款金额2000元", "借款天数21天", "1874.0元", "21天", "126.0元");
    }

    @Test
    public void loanCycleThroughTheHomeFragment() throws Exception {
        Borrower.signUp("13800006001", 5);
        ActivityController<MainTabActivity> main = home();
        MainTabActivity tab = main.get();
        see(tab, "预估额度（元）", "3,000.00", "我 要 借 款");

        // apply for 2000 yuan over 14 days, then cancel it with the dialog
        tab.findViewById(R.id.apply).performClick();
        ApplyLoanActivity apply = next(tab, ApplyLoanActivity.class);
        see(apply, "可用额度：3,000.00元", "请选择银行卡");
        // Amount index 3 is 2000 among 500, 1000, 1500, 2000, 3000, and period index 1 is 14 among
        // 7, 14, 21, 30. That gives a fee of 2000 × 14 × 0.003 = 84 and 1,916 received.
        pick(apply.findViewById(R.id.amount), 3);
        pick(apply.findViewById(R.id.period), 1);
        see(apply, "2000元", "14天", "84.00元", "1,916.00元");
        apply.findViewById(R.id.submit).performClick();
        // Submitting before a card is chosen must only toast and start no request. The second
        // submit after chooseCard is the real one.
        assertEquals("请选择银行卡", ShadowToast.getTextOfLatestToast());
        chooseCard(apply);
        apply.findViewById(R.id.submit).performClick();
        done(apply, main);
        see(tab, "申请借款中（元）", "2,000.00", "借款天数14天", "提交申请", "加 速 审 核", "取消申请");
        tab.findViewById(R.id.cancel_apply).performClick();
        // The click that opens the dialog and the one that confirms it use the same id, but the
        // second is looked up inside the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_apply).performClick();
        see(tab, "重 新 申 请", "可用额度（元）", "3,000.00", "已取消");

        // apply again with the largest amount, accelerate: the loan is lent and shown as due
        tab.findViewById(R.id.apply).performClick();
        apply = next(tab, ApplyLoanActivity.class);
        // With no picks made, the screen opens on 3000 over 7 days: 3000 × 7 × 0.003 = 63, and
        // 2,937 received.
        see(apply, "3000元", "7天", "63.00元", "2,937.00元");
        chooseCard(apply);
        apply.findViewById(R.id.submit).performClick();
        done(apply, main);
        see(tab, "申请借款中（元）", "3,000.00", "加 速 审 核");
        // While the application is pending, the same apply button accelerates review instead of
        // starting a screen.
        tab.findViewById(R.id.apply).performClick();
        see(tab, "已 加 速");
        back(main);
        see(tab, "当前需还（元）", "3,000.00", "申请时间", "到期时间", "距离还款日", "7天", "我 要 还 款");
        // The due date was 7 days ahead. Moving it back 10 days leaves the loan 3 days overdue, as
        // the next check expects.
        Harness.server().moveDueDate("13800006001", -10);
        back(main);
        see(tab, "逾期天数", "3天", "服务费", "63.0元");

        // repay from the card; the home returns to apply
        tab.findViewById(R.id.apply).performClick();
        RepayActivity repay = next(tab, RepayActivity.class);
        see(repay, "3,000.00元", "请选择还款银行卡");
        repay.findViewById(R.id.submit).performClick();
        assertEquals("请选择还款银行卡", ShadowToast.getTextOfLatestToast());
        chooseCard(repay);
        repay.findViewById(R.id.submit).performClick();
        done(repay, main);
        see(tab, "预估额度（元）", "3,000.00", "我 要 借 款");   // estimated: the last loan was repaid late
        tab.findViewById(R.id.apply).performClick();
        // Ending on next asserts that apply opens ApplyLoanActivity again after the loan is
        // repaid.
        next(tab, ApplyLoanActivity.class);
    }

    @Test
    public void missingProfileStepOpensItsScreenInOrder() throws Exception {
        Borrower.signUp("13800006002", 0);
        ActivityController<MainTabActivity> main = home();
        Class<?>[] screens = {IdentityInfoActivity.class, WorkInfoActivity.class, ContactInfoActivity.class,
                TakePictureActivity.class, ApplyLoanActivity.class};
        // Step 0 has no profile, so apply opens identity. Each later round first fills profile
        // step number step, so apply opens the next missing screen, and after four fills it opens
        // ApplyLoanActivity.
        for (int step = 0; step < screens.length; step++) {
            if (step > 0) {
                Borrower.fill("13800006002", step);
                back(main);
                // Gives the refreshed loan and user info time to arrive before apply is clicked.
                Harness.pump(1000);
            }
            main.get().findViewById(R.id.apply).performClick();
            assertEquals(screens[step].getName(), started(main.get()).getComponent().getClassName());
        }
    }

    @Test
    public void historyListsWhatWasBorrowed() throws Exception {
        Borrower.signUp("13800006003", 5);
        int post = Request.Method.POST;
        String nid = Borrower.call("loan/applyBorrow", post, "amount", 1000, "period", 30, "productId", 4, "cardId", 1)
                .getJSONObject("data").getString("nid");
        Borrower.call("loan/cancelBorrow", post, "nid", nid);
        Borrower.call("loan/applyBorrow", post, "amount", 1500, "period", 7, "productId", 1, "cardId", 1);
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        see(history, "已取消");   // newest first, each with amount, status, date and fees
        // The regex needs the 1,500 loan, pending with fee 1500 × 7 × 0.003 = 31.50, to come
        // before the cancelled 1,000 loan with fee 1000 × 30 × 0.003 = 90. Each unescaped dot
        // matches one separator character.
        assertTrue(Harness.texts(history).matches(".*1,500.00元 . 审核中 . 20.*服务费：31.50元.*1,000.00元 . 已取消.*服务费：90.00元.*"));
    }

    @Test
    public void bannersLoadFromTheStandInAndOpenTheirPage() throws Exception {
        Borrower.signUp("13800006004", 0);
        MainTabActivity tab = home().get();
        final ViewPager pager = (ViewPager) tab.findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        final ImageView page = (ImageView) pager.getChildAt(0);
        assertTrue(Harness.pumpUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Idling the looper forward 250 ms on each poll lets delayed image deliveries land
                // on the ImageView.
                ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);   // Picasso hands results over after a delay
                return page.getDrawable() != null;
            }
        }));
        page.performClick();
        WebViewActivity web = next(tab, WebViewActivity.class);
        see(web, "首页", "分享");
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl()
                .matches("https://api.lender.example/static/banner[12].html"));

        // one homepage banner behind a banner of another place: the one shown opens
        ArrayList<BannerItem> items = ConfigInfoManager.getInstance().getConfigInfo().getBanner().data;
        // Moving the first banner to another location leaves the second as the only homepage
        // banner, so a rebuilt home tab must open its href.
        items.get(0).location = "mine";
        tab = home().get();
        tab.findViewById(R.id.homeBanner).performClick();
        assertEquals(items.get(1).href, started(tab).getStringExtra("web_url"));

        // the config fetched again, as sign-up and login do, leaves an unchanged banner's link in place
        final ProductFee fees = ConfigInfoManager.getInstance().getConfigInfo().getProductFee();
        new GetConfigDao(null).getConfig();
        assertTrue(Harness.pumpUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ProductFee object changing identity shows the refetched config has been
                // stored. After that, the homeBanner link must still be the second item's href.
                return ConfigInfoManager.getInstance().getConfigInfo().getProductFee() != fees;
            }
        }));
        tab.findViewById(R.id.homeBanner).performClick();
        assertEquals(items.get(1).href, started(tab).getStringExtra("web_url"));
    }

    @Test
    public void formatMoneyGroupsThousands() {
        assertEquals("12,345.50", StringUtil.formatMoney(12345.5f));
        assertEquals("1,234,567.00", StringUtil.formatMoney(1234567f));
        assertEquals("999.90", StringUtil.formatMoney(999.9f));
        // Parsing the formatted string gives back the same float, exactly, with a delta of 0.
        assertEquals(12345.5f, StringUtil.formatMoney("12,345.50"), 0f);
    }
}
