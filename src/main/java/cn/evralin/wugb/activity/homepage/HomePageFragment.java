/*
 * Runs the home tab of a loan app, which has a loan status panel, an amount-and-days fee
 * calculator driven by two seek bars, and a banner area. bindView reads the cached UserInfo and
 * picks one of four panel modes from the latest borrow's status. initSeekBar and updateFeeView
 * fill the calculator from the cached ConfigInfo. Bus events for config or user-info changes
 * re-run these builders, and onResume starts a fresh loan-info request when logged in. The apply
 * button's current label acts as state: onClick compares it against the label constants to decide
 * between starting an application, asking for faster review, or opening repayment.
 */
package cn.evralin.wugb.activity.homepage;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.account.userinfo.UserInfo;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.activity.auth.ContactInfoActivity;
import cn.evralin.wugb.activity.auth.IdentityInfoActivity;
import cn.evralin.wugb.activity.auth.TakePictureActivity;
import cn.evralin.wugb.activity.auth.WorkInfoActivity;
import cn.evralin.wugb.activity.gesture.GestureVerifyActivity;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.activity.homepage.banner.ImageAdapter;
import cn.evralin.wugb.activity.homepage.banner.ImageHandler;
import cn.evralin.wugb.activity.homepage.progress.BorrowProgressInfo;
import cn.evralin.wugb.activity.homepage.progress.ProgressAdapter;
import cn.evralin.wugb.activity.homepage.repay.RepayActivity;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.activity.mine.fee.FeeLoanDayLayout;
import cn.evralin.wugb.activity.mine.fee.FeeLoanMoneyLayout;
import cn.evralin.wugb.activity.mine.history.PeriodRepayDtlInfos;
import cn.evralin.wugb.base.WebViewActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetLoanInfoDao;
import cn.evralin.wugb.network.dao.GetUserInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.JsonTool;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.NetworkUtil;
import cn.evralin.wugb.utils.SharedPreferencesUtil;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.config.Banner;
import cn.evralin.wugb.vo.config.BannerItem;
import cn.evralin.wugb.vo.config.LoanProductFee;
import cn.evralin.wugb.vo.config.ProductFee;
import cn.evralin.wugb.vo.config.SelectableItem;
import cn.evralin.wugb.vo.profile.Borrow;
import cn.evralin.wugb.vo.profile.CreditAmount;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the apply, cancel and banner views, and the change
 * listener for both seek bars. It is also the PagerHolder through which imgHandler reaches the
 * banner pager.
 */
public class HomePageFragment extends Fragment implements View.OnClickListener, ImageHandler.PagerHolder,
		SeekBar.OnSeekBarChangeListener {
	private static final String TAG = HomePageFragment.class.getSimpleName();
	private SeekBar amountSb;
	private FeeLoanMoneyLayout amountLl;
	private SeekBar daySb;
	private FeeLoanDayLayout dayLl;
	private TextView get;
	private TextView day;
	private TextView fee;
	private TextView minMoney;
	private TextView maxMoney;
	private TextView minDay;
	private TextView maxDay;
	private ProductFee productFee;
	private List<SelectableItem> feeDes;
	private ViewGroup applyLayout;
	private ViewGroup applyingLayout;
	private ViewGroup repayLayout;
	private TextView applyTv;
	private TextView statusTv;
	private TextView moneyTv;
	private ListView progressListView;
	private ProgressAdapter progressAdapter;
	/**
	 * progressAdapter holds this exact list instance, so updates clear and refill it in place.
	 * Assigning a new list to the field would leave the adapter showing stale rows.
	 */
	private List<BorrowProgressInfo> progressList = new ArrayList<BorrowProgressInfo>();
	/**
	 * Passed through StringUtil.bindUid before each use, so every account has its own cached copy
	 * of the raw progress JSON array.
	 */
	private static final String KEY_CACHE_DATA = "key_cache_progress";
	private LinearLayout repayDetail;
	private LayoutInflater mInflater;

	private TextView loanDay;
	private TextView cancelApply;
	private AlertDialog dialog;

	private static final String STATUS_AVAILABLE = "可用额度（元）";
	private static final String STATUS_EST_AVAILABLE = "预估额度（元）";
	private static final String STATUS_APPLYING = "申请借款中（元）";
	private static final String STATUS_REPAY = "当前需还（元）";

	/**
	 * Key, also bound per user, for the time in milliseconds of the last accelerate click.
	 * applying() reads it to keep the button disabled for one hour.
	 */
	private static final String ACCELERATE_TIME = "accelerate_time";

	/**
	 * onClick picks its action by comparing applyTv's text with these exact strings, spaces
	 * included. Editing a constant therefore changes both the label and the match.
	 */
	private static final String APPLY = "我 要 借 款";
	private static final String REAPPLY = "重 新 申 请";
	private static final String ACCELERATE = "加 速 审 核";
	private static final String ACCELERATE_OK = "已 加 速";
	private static final String REPAY = "我 要 还 款";

	/**
	 * Full display width in pixels, not the fragment's width. onProgressChanged uses it both to
	 * map progress to an x position and to clamp the floating labels.
	 */
	private int screenWidth;

	/**
	 * Widths in dp of the floating amount and day labels. They are used to centre each label over
	 * its thumb and to clamp it at the edges.
	 */
	private static final int MONEY_WIDTH_DP = 100;
	private static final int DAY_WIDTH_DP = 85;

	private TextView loanMoneyText;
	private TextView loanDayText;

	/**
	 * Error codes from the can-apply check that open creatUpdateDialog. On confirm, the dialog
	 * sends the user to the matching profile screen.
	 */
	public static final String ID_ERROR = "E03030105";
	public static final String WORK_ERROR = "E03010028";

	public static final String CONTACT_ERROR = "E03030104";
	public static final String PICTURE_ERROR1 = "E03010029";
	public static final String PICTURE_ERROR2 = "E03030103";
	private View rootView;

	/**
	 * Handles the last-borrow-progress response. Failures are ignored, so whatever getCacheData
	 * restored stays on screen.
	 */
	private VolleyListenerHelper progressListener = new VolleyListenerHelper() {
		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			if (response.isSuccess) {
				JSONArray array = oriData.optJSONArray("data");
				if (array != null) {
					ArrayList<BorrowProgressInfo> list = JsonTool.fromJson(array.toString(),
							new TypeToken<ArrayList<BorrowProgressInfo>>(){}.getType());
					// A null parse leaves the visible list unchanged, but the raw array is still
					// written to the cache below, because that write sits outside this check.
					if (list != null) {
						progressList.clear();
						progressList.addAll(list);
                        progressAdapter.notifyDataSetChanged();
					}
					LogUtil.i(TAG, "progressList=" + progressList);

					// The response can arrive after the fragment has detached. getActivity() is
					// null then, and the cache write is skipped.
					if (getActivity() != null) {
						SharedPreferencesUtil.putStringValue(getActivity(), StringUtil.bindUid(KEY_CACHE_DATA),
								array.toString());
						LogUtil.i(TAG, "StringUtil.bindUid(KEY_CACHE_DATA)=" + StringUtil.bindUid(KEY_CACHE_DATA));
					}
				}
			}
		}

		@Override
		public void handleFail(VolleyError error) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.lay_fg_homepage, null, false);
		// initUI must run first, because bindView and bindViewPager use the view fields it
		// assigns.
		initUI(rootView);
		bindView();
		bindViewPager();

		// Paired with the unregister call in onDestroyView().
		AppStatusManager.getInstance().getBus().register(this);
		return rootView;
	}

	private void initUI(View rootView) {
		amountSb = (SeekBar) rootView.findViewById(R.id.seekBar);
		amountLl = (FeeLoanMoneyLayout) rootView.findViewById(R.id.amount_layout);

		daySb = (SeekBar) rootView.findViewById(R.id.seekBar2);
		dayLl = (FeeLoanDayLayout) rootView.findViewById(R.id.day_layout);

		get = (TextView) rootView.findViewById(R.id.get);
		day = (TextView) rootView.findViewById(R.id.day);
		fee = (TextView) rootView.findViewById(R.id.fee);
		minMoney = (TextView) rootView.findViewById(R.id.minMoney);
		maxMoney = (TextView) rootView.findViewById(R.id.maxMoney);
		minDay = (TextView) rootView.findViewById(R.id.minDay);
		maxDay = (TextView) rootView.findViewById(R.id.maxDay);

		// Returns pixels for the whole default display. All later label positions are computed in
		// this pixel space.
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		// The floating amount label is built in code and added to amountLl. Its position is set
		// through explicit layout() calls, here and in onProgressChanged, not through layout
		// params.
		loanMoneyText = new TextView(getActivity());
		loanMoneyText.setBackgroundResource(R.drawable.bg_fee_move);
		loanMoneyText.setTextColor(Color.parseColor("#FFFFFF"));
		loanMoneyText.setTextSize(13);
		loanMoneyText.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams moneyParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		amountLl.addView(loanMoneyText, moneyParams);
		loanMoneyText.setText("借款金额");
		// Initial placement is 10 px from the left, MONEY_WIDTH_DP wide and 20 dp tall, until the
		// first progress change moves it.
		loanMoneyText.layout(10, 0, 10 + Utility.dp2px(getActivity(), MONEY_WIDTH_DP), Utility.dp2px(getActivity(), 20));

		loanDayText = new TextView(getActivity());
		loanDayText.setBackgroundResource(R.drawable.bg_fee_move);
		loanDayText.setTextColor(Color.parseColor("#FFFFFF"));
		loanDayText.setTextSize(13);
		loanDayText.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams dayParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dayLl.addView(loanDayText, dayParams);
		loanDayText.setText("借款天数");
		// Same initial placement as the amount label, using the narrower DAY_WIDTH_DP.
		loanDayText.layout(10, 0, 10 + Utility.dp2px(getActivity(), DAY_WIDTH_DP), Utility.dp2px(getActivity(), 20));

		applyLayout = (ViewGroup) rootView.findViewById(R.id.apply_layout);
		applyingLayout = (ViewGroup) rootView.findViewById(R.id.applying_layout);
		repayLayout = (ViewGroup) rootView.findViewById(R.id.repay_layout);

		applyTv = (TextView) rootView.findViewById(R.id.apply);

		statusTv = (TextView) rootView.findViewById(R.id.status);
		moneyTv = (TextView) rootView.findViewById(R.id.money);

		progressListView = (ListView) rootView.findViewById(R.id.listView);

		loanDay = (TextView) rootView.findViewById(R.id.loan_day);
		cancelApply = (TextView) rootView.findViewById(R.id.cancel_apply);
		repayDetail = (LinearLayout) rootView.findViewById(R.id.repay_detail);

		mInflater = LayoutInflater.from(getActivity());

		homeBanner = (ImageView) rootView.findViewById(R.id.homeBanner);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

		amountSb.setOnSeekBarChangeListener(this);
		daySb.setOnSeekBarChangeListener(this);

		applyTv.setOnClickListener(this);
		cancelApply.setOnClickListener(this);
		homeBanner.setOnClickListener(this);
		viewPager.setOnClickListener(this);

		// The adapter is bound once, to the progressList field. Later updates only change that
		// list's contents.
		progressAdapter = new ProgressAdapter(getActivity(), progressList);
		progressListView.setAdapter(progressAdapter);

	}

	/**
	 * Each amount-bar step indexes one amount row, so its max is the row count minus one; for
	 * example, 3 amounts give max 2. The day bar's max comes only from the first amount's
	 * children. If the config, the fee data or the converted list is missing or empty, the bars
	 * are left alone and updateFeeView is not called.
	 */
	private void initSeekBar() {
		ConfigInfo configInfo = ConfigInfoManager.getInstance().getConfigInfo();
		if (configInfo != null) {
			productFee = configInfo.getProductFee();
			if (productFee != null) {
				if (productFee.data != null) {
					feeDes = LoanProductFee.convert(productFee.data);
					if ((feeDes != null) && 0 < feeDes.size()) {
						amountSb.setMax(feeDes.size() - 1);
						SelectableItem item = feeDes.get(0);
						if (item.children != null && 0 < item.children.size()) {
							daySb.setMax(item.children.size() - 1);
						}
						updateFeeView();
					}
				}
			}
		}

	}

	/**
	 * Fills the progress list from this user's cached JSON so it shows before the network reply
	 * arrives. A null or empty cache, or a failed parse, leaves the list unchanged.
	 */
	private void getCacheData() {
		String cache = SharedPreferencesUtil.getStringValue(getActivity(), StringUtil.bindUid(KEY_CACHE_DATA));
		LogUtil.i(TAG, "cache=" + cache);
		if (!TextUtils.isEmpty(cache)) {
			ArrayList<BorrowProgressInfo> list = JsonTool.fromJson(cache,
					new TypeToken<ArrayList<BorrowProgressInfo>>(){}.getType());
			if (list != null) {
				progressList.clear();
				progressList.addAll(list);
				LogUtil.i(TAG, "getCacheData progressList=" + progressList);
				progressAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Asynchronous GET; the result is handled only by progressListener.
	 */
	private void getData() {
		HashMap<String, Object> params = Utility.getMustRequestCommonInfoMap();
		BaseJsonDao dao = new BaseJsonDao<>("https://api.lendapp.example/userproduct/api/3.0.0/loan/getLastBorrowProgressV2",
				Request.Method.GET, true, progressListener, params);
		dao.requestDataAsync();
	}

	private void bindView() {
		// Resets the apply button to 160 dp on every rebuild, so the 120 dp width used when a
		// cancel link is shown does not carry over into other modes.
		applyTv.setLayoutParams(
				new LinearLayout.LayoutParams(Utility.dp2px(getActivity(), 160), ViewGroup.LayoutParams.WRAP_CONTENT));
		LogUtil.i(TAG, "bindView");
		// When logged out, or when user info or the borrow record is missing, no mode method runs
		// and the panel keeps its earlier state. initSeekBar still runs at the end.
		if (AccountUtils.getAccount(getActivity())) {
			UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
			if (userInfo != null) {
				Borrow borrow = userInfo.getBorrow();
				CreditAmount creditAmount = userInfo.getCreditAmount();
				if (borrow != null) {
					// An addTime of 0 means there is no borrow record to show. That case goes to
					// the final else branch, which shows an estimated label and the available
					// credit.
					if (0 != borrow.addTime) {
						int status = borrow.status;
						LogUtil.i(TAG, "status=" + status);
						if (status == 5) {
							// loan is out and waiting to be repaid
							repayDetail.removeAllViews();
							repay();
							moneyTv.setText(StringUtil.formatMoney(borrow.unpaidAmount));
							LogUtil.i(TAG, "----------------------------------");
							// Rows are appended in fixed order: apply time, due day, then amount.
							// repayDetail is cleared first, so repeated bindView calls do not
							// stack duplicate rows.
							repayDetail.addView(genView("申请时间", StringUtil.formatTimeStamp2Day2(borrow.addTime), true));
							repayDetail.addView(genView("到期时间", borrow.dueDay, true));
							repayDetail.addView(genView("借款金额",
									getString(R.string.str_yuan, StringUtil.formatMoney(borrow.amount)), true));
							// Overdue loans get orange rows for overdue days and for each fee
							// entry except principal. Loans that are not overdue get a single
							// orange days-before-due row.
							if (borrow.dayPassDue > 0) {
								repayDetail.addView(genView("逾期天数",
										getString(R.string.str_day, String.valueOf(borrow.dayPassDue)), false));
								if (borrow.periodRepayDtlInfos != null) {
									for (PeriodRepayDtlInfos infos : borrow.periodRepayDtlInfos) {
										if (!infos.feeName.equals("本金")) {
											// show the amount without its minus sign
											String s = infos.curReceiveAmount < 0
													? String.valueOf(infos.curReceiveAmount).substring(1)
													: String.valueOf(infos.curReceiveAmount);
											// For example, a value printed as "-30" becomes "30".
											// Values that are zero or positive are shown as
											// printed.
											repayDetail.addView(genView(infos.feeName, getString(R.string.str_yuan, s), false));
										}
									}
								}
							} else {
								repayDetail.addView(genView("距离还款日",
										getString(R.string.str_day, String.valueOf(borrow.daysBeforeDue)), false));
							}
						} else if (status != 2 && status != 6 && status != 7) {
							applying();
							LogUtil.i(TAG, "borrow.cancelable=" + borrow.cancelable);
							// A cancelable value of exactly 1 shows the cancel link and narrows
							// the apply button to 120 dp to make room for it.
							if (borrow.cancelable == 1) {
								cancelApply.setVisibility(View.VISIBLE);
								applyTv.setLayoutParams(new LinearLayout.LayoutParams(
										Utility.dp2px(getActivity(), 120), ViewGroup.LayoutParams.WRAP_CONTENT));
							} else {
								cancelApply.setVisibility(View.GONE);
								applyTv.setLayoutParams(new LinearLayout.LayoutParams(
										Utility.dp2px(getActivity(), 160), ViewGroup.LayoutParams.WRAP_CONTENT));
							}
							loanDay.setText("借款天数" + borrow.periodValue + "天");
							moneyTv.setText(StringUtil.formatMoney(borrow.amount));
							// The cache is shown first, and getData then replaces it when
							// progressListener receives a successful response.
							getCacheData();
							getData();
						} else {
							// Statuses 2, 6 and 7 show available credit. Statuses 2 and 6 use the
							// reapply mode with the progress list, and status 7 uses the plain
							// apply mode.
							if (creditAmount != null) {
								moneyTv.setText(StringUtil.formatMoney(creditAmount.availableAmount));
							}
							if (status == 2 || status == 6) {
								reapply();
								getCacheData();
								getData();
							} else {
								apply();
								// This must follow apply(), which sets STATUS_AVAILABLE; a
								// last-overdue status of 1 replaces that label with the estimated
								// one.
								if (userInfo.getLastOverdueStatus() == 1) {
									statusTv.setText(STATUS_EST_AVAILABLE);
								}
							}
						}
					} else {
						statusTv.setText(STATUS_EST_AVAILABLE);
						if (creditAmount != null) {
							moneyTv.setText(StringUtil.formatMoney(creditAmount.availableAmount));
						}
					}
				}
			}
		}
		// Runs in every case, logged in or not, so the fee calculator is filled even when no
		// account data is present.
		initSeekBar();
	}

	/**
	 * Each mode method makes exactly one of the three layouts visible and sets the button label
	 * and status text. The money amount is set by the caller.
	 */
	private void apply() {
		applyLayout.setVisibility(View.VISIBLE);
		applyingLayout.setVisibility(View.GONE);
		repayLayout.setVisibility(View.GONE);
		loanDay.setVisibility(View.INVISIBLE);
		cancelApply.setVisibility(View.GONE);
		applyTv.setText(APPLY);
		setEnabled(applyTv, true);
		statusTv.setText(STATUS_AVAILABLE);
	}

	/**
	 * Uses the applying layout, so the progress list stays visible, but gives the button the
	 * REAPPLY label, which onClick treats the same as APPLY.
	 */
	private void reapply() {
		applyLayout.setVisibility(View.GONE);
		applyingLayout.setVisibility(View.VISIBLE);
		repayLayout.setVisibility(View.GONE);
		loanDay.setVisibility(View.INVISIBLE);
		cancelApply.setVisibility(View.GONE);
		applyTv.setText(REAPPLY);
		setEnabled(applyTv, true);
		statusTv.setText(STATUS_AVAILABLE);

	}

	/**
	 * The cancel link's visibility is left to the caller here. For example, a click 30 minutes ago
	 * gives 1,800,000 ms, which is under 3,600,000, so the button shows ACCELERATE_OK and is
	 * disabled.
	 */
	private void applying() {
		applyLayout.setVisibility(View.GONE);
		applyingLayout.setVisibility(View.VISIBLE);
		repayLayout.setVisibility(View.GONE);
		loanDay.setVisibility(View.VISIBLE);
		applyTv.setText(ACCELERATE);
		statusTv.setText(STATUS_APPLYING);

		long time = SharedPreferencesUtil.getLongValue(getActivity(), StringUtil.bindUid(ACCELERATE_TIME));
		LogUtil.i(TAG, "----------------------=" + (System.currentTimeMillis() - time));
		if (System.currentTimeMillis() - time < 60 * 60 * 1000) {
			applyTv.setText(ACCELERATE_OK);
			setEnabled(applyTv, false);
		} else {
			applyTv.setText(ACCELERATE);
			setEnabled(applyTv, true);
		}
	}

	private void repay() {
		applyLayout.setVisibility(View.GONE);
		applyingLayout.setVisibility(View.GONE);
		repayLayout.setVisibility(View.VISIBLE);
		loanDay.setVisibility(View.INVISIBLE);
		cancelApply.setVisibility(View.GONE);
		applyTv.setText(REPAY);
		setEnabled(applyTv, true);
		statusTv.setText(STATUS_REPAY);
	}

	/**
	 * Enables or disables applyTv; a disabled view receives no clicks, so the apply button's label
	 * action cannot run. The text color set is the same in both branches.
	 */
	public void setEnabled(TextView tv, boolean canEnabled) {
		if (canEnabled) {
			applyTv.setEnabled(true);
			tv.setTextColor(getResources().getColor(R.color.color_tv_white));
		} else {
			applyTv.setEnabled(false);
			tv.setTextColor(getResources().getColor(R.color.color_tv_white));
		}

	}

	/**
	 * Inflates one repay-detail row. normalColor true gives gray and hint text with a blue icon,
	 * used for plain facts. False gives orange text and an orange icon, used for due, overdue and
	 * fee rows.
	 */
	private View genView(String title, String content, boolean normalColor) {
		View result = mInflater.inflate(R.layout.lay_item_hp_repay_detail, null);
		ImageView mImg = (ImageView) result.findViewById(R.id.img);

		TextView mTitle = (TextView) result.findViewById(R.id.title);
		mTitle.setText(title);

		TextView mContent = (TextView) result.findViewById(R.id.content);
		mContent.setText(content);
		if (normalColor) {
			mTitle.setTextColor(getResources().getColor(R.color.color_tv_gray));
			mContent.setTextColor(getResources().getColor(R.color.color_tv_hint));
			mImg.setImageResource(R.drawable.icon_hp_blue);
		} else {
			mTitle.setTextColor(getResources().getColor(R.color.color_tv_orange));
			mContent.setTextColor(getResources().getColor(R.color.color_tv_orange));
			mImg.setImageResource(R.drawable.icon_hp_orange);
		}

		return result;
	}

	private ImageView homeBanner;
	private ViewPager viewPager;
	/**
	 * Built with this fragment as its PagerHolder, so the handler reaches the pager through
	 * getViewPager().
	 */
	private ImageHandler imgHandler = new ImageHandler(this);
	private List<BannerItem> bannerItems;
	/**
	 * allBannerItems holds the last config list seen; it is null until the first bindViewPager, so
	 * the first call always counts as changed. currentBannerItems is the homepage subset, which
	 * onClick also reads.
	 */
	private List<BannerItem> allBannerItems = null;
	private List<BannerItem> currentBannerItems = null;

	/**
	 * Rebuilds the banner area from the config when its banners differ from those last shown. No
	 * "homepage" banner shows the built-in image, one is loaded into homeBanner, and more go to the
	 * auto-scrolling pager.
	 */
	private void bindViewPager() {
		bannerItems = new ArrayList<BannerItem>();

		ConfigInfo info = ConfigInfoManager.getInstance().getConfigInfo();
		if (info != null) {
			Banner banner = info.getBanner();
			if (banner != null) {
				if (banner.data != null) {
					bannerItems = banner.data;
				}
			}
		}

		boolean isChanged = false;
		// Lists of equal size are compared element by element with equals. A change in size counts
		// as changed. When nothing differs, the pager and its auto-scroll are left running
		// untouched.
		if (allBannerItems != null && allBannerItems.size() == bannerItems.size()) {
			for (int i = 0; i < allBannerItems.size(); i++) {
				if (!allBannerItems.get(i).equals(bannerItems.get(i))) {
					isChanged = true;
					break;
				}
			}
		} else {
			isChanged = true;
		}

		if (isChanged) {
			// Only items whose location is "homepage" are gathered, and itemMap only ever holds
			// that single key. For example, [homepage A, other B, homepage C] yields [A, C], which
			// goes to the pager.
			allBannerItems = bannerItems;
			Map<String, ArrayList<BannerItem>> itemMap = new HashMap<>();
			String itemKey;
			ArrayList<BannerItem> bannerList = new ArrayList<BannerItem>();
			for (int i = 0; i < allBannerItems.size(); i++) {
				if (allBannerItems.get(i).location.equals("homepage")) {
					itemKey = allBannerItems.get(i).location;
					if (bannerList.add(allBannerItems.get(i))) {
						itemMap.put(itemKey, bannerList);
					}
				}
			}
			currentBannerItems = itemMap.get("homepage");
			if (currentBannerItems == null) {
				currentBannerItems = new ArrayList<BannerItem>();
			}
			if (0 == currentBannerItems.size()) {
				homeBanner.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
				homeBanner.setImageResource(R.drawable.icon_hp_banner);
			} else if (1 == currentBannerItems.size()) {
				homeBanner.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
				Picasso.with(getActivity()).load(currentBannerItems.get(0).src).into(homeBanner);
			} else {
				homeBanner.setVisibility(View.GONE);
				viewPager.setVisibility(View.VISIBLE);

				if (getActivity() != null) {
					viewPager.setAdapter(new ImageAdapter(getActivity(), currentBannerItems));

					// Dragging sends MSG_KEEP_SILENT to pause auto-scrolling. Returning to idle
					// queues a delayed MSG_UPDATE_IMAGE to resume it.
					viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int state) {
							switch (state) {
								case ViewPager.SCROLL_STATE_IDLE:// restart auto scrolling
									imgHandler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
									break;
								case ViewPager.SCROLL_STATE_DRAGGING:// paused while the user drags
									imgHandler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
									break;
								default:
									break;
							}
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageSelected(int arg0) {
							// The selected page index travels as arg1 of MSG_PAGE_CHANGED.
							imgHandler.sendMessage(Message.obtain(imgHandler,
									ImageHandler.MSG_PAGE_CHANGED, arg0, 0));
						}
					});

					// This branch runs only with more than one banner, so the MAX_VALUE/2 default
					// is always replaced. For example, 3 banners start at page 600, which is a
					// multiple of the banner count.
					int startIndex = Integer.MAX_VALUE / 2;
					if (currentBannerItems.size() > 0) {
						startIndex = (currentBannerItems.size() * 200);
					}
					viewPager.setCurrentItem(startIndex);
					// Auto-scrolling starts after MSG_DELAY through MSG_START_INIT.
					imgHandler.sendEmptyMessageDelayed(ImageHandler.MSG_START_INIT, ImageHandler.MSG_DELAY);
				}
			}
		}

	}

	/**
	 * First step of an application. The spinner stays up until canloanListener answers; a success
	 * then leads through userInfoListener to startLoan.
	 */
	private void checkCanApply() {
		HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
		BaseJsonDao dao = new BaseJsonDao<>("https://api.lendapp.example/userproduct/api/3.0.0/loan/canApplyV4",
				Request.Method.GET, true, canloanListener, params);
		dao.requestDataAsync();
		setProgressbar(true);
	}

	/**
	 * On success, user info is refreshed before the loan screen opens. Codes in the fixed list
	 * open a dialog, "E03010013" runs checkApply, and any other code shows the server message. A
	 * failure with a null error code shows nothing.
	 */
	private VolleyListenerHelper canloanListener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			setProgressbar(false);
			LogUtil.i(TAG, "借款oriData=" + oriData);
			if (response.isSuccess) {
				GetUserInfoDao dao = new GetUserInfoDao(userInfoListener);
				dao.getUserInfo();
			} else {
				if (null != response.error) {
					String error = response.error;
					LogUtil.i(TAG, "借款错误码error=" + error);
					if (error.equals("E03010013")) {
						// checkApply opens the first profile screen that the cached user info
						// shows as unfilled.
						checkApply();
					} else if (error.equals(ID_ERROR)) {
						creatUpdateDialog(error, response.msg);
					} else if (error.equals(WORK_ERROR)) {
						creatUpdateDialog(error, response.msg);
					} else if (error.equals(CONTACT_ERROR)) {
						creatUpdateDialog(error, response.msg);
					} else if (error.equals(PICTURE_ERROR1) || error.equals(PICTURE_ERROR2)) {
						creatUpdateDialog(error, response.msg);
					} else {
						Toast.makeText(AppContext.getContext(), response.msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}

		@Override
		public void handleFail(VolleyError error) {
			setProgressbar(false);
			// A network type name of "UNKNOW" is taken to mean no network; any other name gets the
			// server-error message.
			boolean noNet = NetworkUtil.getNetworkTypeName().equals("UNKNOW");
			Toast.makeText(AppContext.getContext(),
					AppContext.getContext().getString(noNet ? R.string.str_no_net
							: R.string.str_server_error),
					Toast.LENGTH_SHORT).show();
		}
	}.setToastInfo(false);

	/**
	 * Starts the loan screen only after a successful user-info refresh. A failure just hides the
	 * spinner.
	 */
	private VolleyListenerHelper userInfoListener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			if (response.isSuccess) {
				setProgressbar(false);
				startLoan();
			}
		}

		@Override
		public void handleFail(VolleyError error) {
            setProgressbar(false);
		}

	};

	/**
	 * Reached from an asynchronous callback, so it checks that the fragment is still attached
	 * before starting the activity.
	 */
	private void startLoan() {
		Intent intent = new Intent();
		if (getActivity() != null) {
			intent.setClass(getActivity(), ApplyLoanActivity.class);
			startActivity(intent);
		}
	}

	private void setProgressbar(boolean visible) {
		// The cast requires the host to be a MainTabActivity. Null is tolerated, for calls that
		// arrive after detaching.
		MainTabActivity activity = (MainTabActivity) getActivity();
		if (visible) {
			if (activity != null) {
				activity.showBaseProgressBar();
			}
		} else {
			if (activity != null) {
				activity.hideBaseProgressBar();
			}
		}
	}

	/**
	 * After a successful cancel, this shows a toast and starts a loan-info request, so the
	 * progress panel can be rebuilt from fresh data.
	 */
	private VolleyListenerHelper cancelListener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			setProgressbar(false);
			LogUtil.i(TAG, "取消借款oriData=" + oriData);
			if (response.isSuccess) {
				Toast.makeText(getActivity(), R.string.str_cancel_apply_succeed, Toast.LENGTH_SHORT).show();
				/* 更新借款进度信息 */
				new GetLoanInfoDao(null).getUserInfo();
			}
		}

		@Override
		public void handleFail(VolleyError error) {
			setProgressbar(false);
		}

	};

	/**
	 * Checks run in a fixed order: identity, work, contact, then photo. Only the first unfilled
	 * step opens. When all four pass, nothing happens.
	 */
	private void checkApply() {
		Intent intent = new Intent();
		if (!isIdInfoFilled()) {
			intent.setClass(getActivity(), IdentityInfoActivity.class);
			startActivity(intent);
		} else if (!isWorkInfoFilled()) {
			intent.setClass(getActivity(), WorkInfoActivity.class);
			startActivity(intent);
		} else if (!isContactInfoFilled()) {
			intent.setClass(getActivity(), ContactInfoActivity.class);
			startActivity(intent);
		} else if (!isTakePhotoFilled()) {
			intent.setClass(getActivity(), TakePictureActivity.class);
			startActivity(intent);
		}
	}

	/** 验证个人信息是否已填写 return false 未填写进入认证页面 */
	private boolean isIdInfoFilled() {
		// A null cached user info leaves this false, so checkApply then opens the identity screen.
		// Both realname and user must be present.
		boolean result = false;
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			if (info.getRealname() != null && info.getUser() != null) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/** 验证工作信息是否已填写 return false 未填写进入认证页面 */
	private boolean isWorkInfoFilled() {
		boolean result = false;
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			// A missing job, a null hireDate or an empty hireDate all count as unfilled.
			if (info.getJob() == null || info.getJob().hireDate == null || info.getJob().hireDate.length() == 0) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/** 验证紧急联系人是否已填写 return false 未填写进入认证页面 */
	private boolean isContactInfoFilled() {
		boolean result = false;
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			// Needs at least one contact entry; a null or empty list counts as unfilled.
			if (info.getContact() != null && 0 < info.getContact().size()) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/** 验证图片信息是否已填写 return false 未填写进入认证页面 */
	private boolean isTakePhotoFilled() {
		boolean result = false;
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			// Only a photoComplete value of exactly 1 counts as filled.
			if (info.getPhotoComplete() == 1) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Every click while logged out goes to authentication instead. Gesture verify is used when
		// a pattern is saved and LockPatternUtils.needGesture is set; otherwise the login screen
		// opens.
		if (!AccountUtils.getAccount(AppContext.getContext())) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), AppContext.getContext().getLockPatternUtils().savedPatternExists()
                    && LockPatternUtils.needGesture
					? GestureVerifyActivity.class : LoginActivity.class);
			startActivity(intent);
		} else {
			switch (v.getId()) {
				case R.id.cancel_apply:
					creatCancelApplyDialog();
					break;

				case R.id.apply:
					// For example, after apply() the label is APPLY and a click runs
					// checkCanApply. After applying() it is ACCELERATE, or ACCELERATE_OK, which
					// matches nothing here.
					if (applyTv.getText().toString().equals(APPLY)
							|| applyTv.getText().toString().equals(REAPPLY)) {
						checkCanApply();
					} else if (applyTv.getText().toString().equals(ACCELERATE)) {
						HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
						UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
						// The ACCELERATE label is set only by applying(), and bindView calls that
						// only with a non-null borrow.
						String nid = userInfo.getBorrow().nid;
						params.put("nid", nid);

						String userId = SharedPreferencesUtil.getStringValue(getActivity(), SharedPreferencesUtil.USER_ID);
						params.put("userId", userId);

						// The accelerate request's response is ignored by both callbacks.
						BaseJsonDao dao = new BaseJsonDao<>(
								"https://api.lendapp.example/userproduct/api/3.0.0/loan/fastApprove",
								Request.Method.POST, true, new VolleyListenerHelper() {

							@Override
							public void handleSuccess(JSONObject oriData, ServerResponse response) {
							}

							@Override
							public void handleFail(VolleyError error) {
							}

						}, params);
						dao.requestDataAsync();
						// The button changes and the timestamp is stored as soon as the request is
						// queued. applying() checks this stored time on later rebuilds.
						applyTv.setText(ACCELERATE_OK);
						setEnabled(applyTv, false);
						SharedPreferencesUtil.putLongValue(getActivity(), StringUtil.bindUid(ACCELERATE_TIME),
								System.currentTimeMillis());
					} else if (applyTv.getText().toString().equals(REPAY)) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RepayActivity.class);
						startActivity(intent);
					}
					break;
				case R.id.homeBanner:
					// homeBanner is visible only when there are zero or one homepage banners. The
					// link comes from the homepage banner shown and is opened only when non-empty.
					if (currentBannerItems.size() > 0) {
						String href = currentBannerItems.get(0).href;
						LogUtil.i(TAG, "href=" + href);
						if (href != null && href.length() > 0) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), WebViewActivity.class);
							intent.putExtra("web_title", getText(R.string.tab_main));
							intent.putExtra("web_url", href);
							getActivity().startActivity(intent);
						}
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * The dialog is kept in the shared dialog field, which creatUpdateDialog also assigns; its
	 * buttons dismiss whichever dialog that field holds. Nothing is shown while the activity is
	 * finishing.
	 */
	private void creatCancelApplyDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_dialog_cancel_apply, null);
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setView(view);
		if (!getActivity().isFinishing()) {
			dialog.show();
			TextView cancel = (TextView) view.findViewById(R.id.cancel);
			TextView cancelApply = (TextView) view.findViewById(R.id.cancel_apply);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			cancelApply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cancel request is sent only when cached user info has a borrow record,
					// and it uses that borrow's nid.
					UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
					if (userInfo != null) {
						if (userInfo.getBorrow() != null) {
							dialog.dismiss();
							Borrow borrow = userInfo.getBorrow();
							HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
							params.put("nid", borrow.nid);
							LogUtil.i(TAG, "nid=" + borrow.nid);
							BaseJsonDao dao = new BaseJsonDao<>(
									"https://api.lendapp.example/userproduct/api/3.0.0/loan/cancelBorrow",
									Request.Method.POST, true, cancelListener, params);
							dao.requestDataAsync();
							setProgressbar(true);
						}
					}
				}

			});
		}
	}

	/**
	 * error is captured final so the confirm listener can map it to its profile screen.
	 * PICTURE_ERROR2 also sets the OVERDUE_TIPS extra. A code outside the four constants leaves
	 * confirm doing nothing.
	 */
	private void creatUpdateDialog(final String error, String msg) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_dialog_update_info, null);
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setView(view);
		if (!getActivity().isFinishing()) {
			dialog.show();
			TextView msgTv = (TextView) view.findViewById(R.id.msg);
			msgTv.setText(msg);
			TextView cancel = (TextView) view.findViewById(R.id.cancel);
			TextView confirm = (TextView) view.findViewById(R.id.confirm);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (error.equals(ID_ERROR)) {
						Intent intent = new Intent(getActivity(), IdentityInfoActivity.class);
						getActivity().startActivity(intent);
						dialog.dismiss();
					} else if (error.equals(WORK_ERROR)) {
						Intent intent = new Intent(getActivity(), WorkInfoActivity.class);
						getActivity().startActivity(intent);
						dialog.dismiss();
					} else if (error.equals(CONTACT_ERROR)) {
						Intent intent = new Intent(getActivity(), ContactInfoActivity.class);
						getActivity().startActivity(intent);
						dialog.dismiss();
					} else if (error.equals(PICTURE_ERROR1) || error.equals(PICTURE_ERROR2)) {
						Intent intent = new Intent(getActivity(), TakePictureActivity.class);
						if (error.equals(PICTURE_ERROR2)) {
							intent.putExtra(TakePictureActivity.OVERDUE_TIPS, true);
						}
						getActivity().startActivity(intent);
						dialog.dismiss();
					}
				}
			});

		}
	}

	@Override
	public ImageHandler getImageHandler() {
		return imgHandler;
	}

	@Override
	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Uses both bars' progress as indexes into productFee.data and its feeList. The bounds labels
	 * come from the first and last amount rows and from the first row's first and last periods.
	 */
	private void updateFeeView() {
		if (null == productFee) {
			return;
		}
		int indexAmount = amountSb.getProgress();
		int indexDay = daySb.getProgress();
		if (null != productFee.data && productFee.data.size() > indexAmount) {

			minMoney.setText(String.valueOf(productFee.data.get(0).amount));// 最小额度
			maxMoney.setText(String.valueOf(productFee.data.get(productFee.data.size() - 1).amount));// 最大额度

			String period = productFee.data.get(0).feeList.get(0).period;// 最小天数
			// Drops the last character of period, so a value such as "14x" shows as "14".
			minDay.setText(period.substring(0, period.length() - 1));

			period = (productFee.data.get(0).feeList.get(productFee.data.get(0).feeList.size() - 1)).period;// 最大天数
			maxDay.setText(period.substring(0, period.length() - 1));

			LoanProductFee loanProductFee = productFee.data.get(indexAmount);

			// A day index beyond this amount's feeList leaves the day, fee and received-amount
			// labels unchanged.
			if (null != loanProductFee && loanProductFee.feeList.size() > indexDay) {
				day.setText(loanProductFee.feeList.get(indexDay).period);
				fee.setText(String.valueOf(loanProductFee.feeList.get(indexDay).fee) + "元");
				// The amount received is the amount minus the fee; for example, 1000 with a fee of
				// 80 shows 920.
				get.setText(
						String.valueOf(loanProductFee.amount - loanProductFee.feeList.get(indexDay).fee) + "元");
				loanMoneyText.setText("借款金额" + loanProductFee.amount + "元");
				loanDayText.setText("借款天数" + loanProductFee.feeList.get(indexDay).period);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Uses integer pixel steps. For example, a screen 1080 px wide with max 4 gives a step of
		// 270, so progress 2 moves to 540.
		int moveStep = screenWidth / seekBar.getMax();

		int move = progress * moveStep;

		if (seekBar == amountSb) {
			LogUtil.i(TAG, "amountSb   progress=" + progress);
			int loanTextWidth = Utility.dp2px(getActivity(), MONEY_WIDTH_DP);

			// The label is centred on move. At 3 px per dp, 100 dp is 300 px, giving left 390 and
			// right 690. The left edge is never placed closer than 5 dp to the screen.
			int left = move - loanTextWidth / 2;
			int right = left + loanTextWidth;
			if (left < Utility.dp2px(getActivity(), 5)) {
				left = Utility.dp2px(getActivity(), 5);
				right = left + loanTextWidth;
			}

			// The right gap is checked in dp. For example, progress 4 puts right at 1230, past the
			// 1080 px screen, so right is pinned at 1080 - 75 = 1005 and left becomes 705.
			if (Utility.px2dp(getActivity(), screenWidth) - Utility.px2dp(getActivity(), right) < 25) {
				right = screenWidth - Utility.dp2px(getActivity(), 25);
				left = right - loanTextWidth;
			}
			loanMoneyText.layout(left, 0, right, Utility.dp2px(getActivity(), 20));
			updateFeeView();
		} else {
			// Any bar other than amountSb is treated as the day bar. It uses the same clamping,
			// with the narrower day label.
			LogUtil.i(TAG, "daySb   progress=" + progress);
			int loanTextWidth = Utility.dp2px(getActivity(), DAY_WIDTH_DP);

			int left = move - loanTextWidth / 2;
			int right = left + loanTextWidth;
			if (left < Utility.dp2px(getActivity(), 5)) {
				left = Utility.dp2px(getActivity(), 5);
				right = left + loanTextWidth;
			}

			if (Utility.px2dp(getActivity(), screenWidth) - Utility.px2dp(getActivity(), right) < 25) {
				right = screenWidth - Utility.dp2px(getActivity(), 25);
				left = right - loanTextWidth;
			}
			loanDayText.layout(left, 0, right, Utility.dp2px(getActivity(), 20));
			updateFeeView();
		}
	}

	/**
	 * Required by OnSeekBarChangeListener; every change is handled in onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Otto delivers events here only while the fragment is registered, which lasts from
	 * onCreateView to onDestroyView. Event types other than the two handled are ignored.
	 */
	@Subscribe
	public void onStatusChanged(AppStatusManager.StatusChangedEvent event) {
		Log.e("jdoe", "homepageFragment event.type" + event.type);
		// TYPE_CONFIG_CHANGE rebuilds the banners and the fee bars, TYPE_USERINFO_CHANGE rebuilds the loan
		// panel. Both are posted to the root view so they run on the main thread, and both are
		// dropped before the view has been created.
		switch (event.type) {
			case AppStatusManager.StatusChangedEvent.TYPE_CONFIG_CHANGE:
				if (rootView != null){
					rootView.post(new Runnable() {
						@Override
						public void run() {
							bindViewPager();
							initSeekBar();
						}
					});

				}
				break;
			case AppStatusManager.StatusChangedEvent.TYPE_USERINFO_CHANGE:
				if (rootView != null){
					rootView.post(new Runnable() {
						@Override
						public void run() {
							bindView();
						}
					});

				}
				break;
		}
	}

	@Override
	public void onResume() {
		// Each resume while logged in requests the latest loan info. The mode and progress panels
		// are rebuilt only by bindView, which runs from onCreateView and after user-info change
		// events.
		super.onResume();
		LogUtil.i(TAG, "onResume");
		if (AccountUtils.getAccount(getActivity())) {
			new GetLoanInfoDao(null).getUserInfo();
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the view is torn down, so no bus event can queue work on views that
		// are being destroyed.
		AppStatusManager.getInstance().getBus().unregister(this);
		super.onDestroyView();
	}
}
