/*
 * Checks a drawn gesture pattern against the app-wide saved lock and then routes the user
 * according to the mode chosen by intent extras. bindView reads the "needReset" and "needClose"
 * flags to pick the title, tip and whether the alternate login link shows. The pattern listener
 * then decides the result. A match opens the gesture editor in reset mode, clears the lock in
 * close mode, or otherwise signals a login and opens the main tabs. Wrong patterns of at least
 * four cells count down from five tries, and the last one clears the lock, logs out and opens the
 * login screen. Each resume also sends an asynchronous user-info request.
 */
package cn.evralin.wugb.activity.gesture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.activity.gesture.view.LockPatternView;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.activity.mine.MineFragment;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.SharedPreferencesUtil;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.widget.RoundImageView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GestureVerifyActivity";

    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";

    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

    private RoundImageView avatorImg;

    private TextView forgotGesture;

    private TextView otherLogin;

    private LockPatternView mLockPatternView;

    /**
     * Counts only wrong patterns of four or more cells. Nothing in this class resets it, so it
     * keeps growing for the life of the activity.
     */
    private int mFailedPatternAttemptsSinceLastTimeout = 0;

    private Handler mHandler = new Handler();

    private CountDownTimer mCountdownTimer = null;

    private TextView mTextTip;

    private String username;

    private boolean needReset;// 是否要重置手势密码-进入手势密码修改时
    
    private boolean needClose;// 是否要关闭手势密码-进入手势密码关闭时
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_gesture_verify);
        intUI();
        bindView();
    }
    
    @Override
    protected void onResume() {
    	// The info request goes out on every resume, including the first one right after onCreate.
    	super.onResume();
    	LogUtil.i(TAG, "onResume");
    	// 请求刷新个人信息
    	HashMap<String, Object> params = Utility.getMustRequestCommonInfoMap();
		BaseJsonDao dao = new BaseJsonDao("https://api.wallet.example/userproduct/api/3.0.0/user/getInfoV3",
				Method.GET, true, listener, params);
		dao.requestDataAsync();
    }
    
    private VolleyListenerHelper listener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			LogUtil.i(TAG, "--------------=" + oriData);
			
		}

		@Override
		public void handleFail(VolleyError error) {

		}
	};

    /**
     * Must run before bindView, because bindView writes to mTextTip, otherLogin and avatorImg,
     * which are looked up here.
     */
    private void intUI() {
        findViewById(R.id.back).setOnClickListener(this);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        avatorImg = (RoundImageView) findViewById(R.id.avator);
        forgotGesture = (TextView) findViewById(R.id.forgot_gesture);
        mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
        otherLogin = (TextView) findViewById(R.id.other_login);
        // The listener is attached here, so no pattern can be judged before the view is wired.
        mLockPatternView.setOnPatternListener(mVerifyPatternListener);
        mLockPatternView.setTactileFeedbackEnabled(true);
        forgotGesture.setOnClickListener(this);
        otherLogin.setOnClickListener(this);
    }

    private void bindView() {
        Intent intent = getIntent();
        // Both flags default to false. If both are true, the reset branch wins, because
        // onPatternDetected tests needReset first.
        needReset = intent.getBooleanExtra("needReset", false); 
        needClose = intent.getBooleanExtra("needClose", false); 
        
        LogUtil.i(TAG, "needReset="+needReset+",needClose="+needClose);
        // Either management mode hides the alternate login link, so the user can only verify or
        // leave.
        if(needReset || needClose){//reset
            getBaseActivityHelper().init(true, R.string.str_vertify_gesture, null, -1);
       		mTextTip.setText(R.string.str_input_original_gesture);
       		otherLogin.setVisibility(View.GONE);
        }else{
        	getBaseActivityHelper().init(false, R.string.str_vertify_gesture, null, -1);	
            mTextTip.setText(R.string.str_input_gesture);
            otherLogin.setVisibility(View.VISIBLE);
        }
        // The stored phone number is read once here and later sent to the login screen as the
        // "username" extra.
        username = SharedPreferencesUtil.getStringValue(AppContext.getContext(), SharedPreferencesUtil.PHONE);
        LogUtil.i(TAG, "----------------username="+username);
		// The avatar path key is built with bindUid. When the path is null or empty, the layout's
		// own image stays. When the file fails to decode, the default avatar drawable is used
		// instead.
		String avatorPathLocal = SharedPreferencesUtil.getStringValue(this, StringUtil.bindUid(MineFragment.PATH));
		if(avatorPathLocal != null && avatorPathLocal.length() > 0){
			Bitmap faceBitmap = BitmapFactory.decodeFile(avatorPathLocal, null);
			if (faceBitmap != null){
				avatorImg.setImageBitmap(faceBitmap);
			}else{
				avatorImg.setImageResource(R.drawable.icon_mine_avator);
			}
				
		}
    }

    
    
    protected LockPatternView.OnPatternListener mVerifyPatternListener = new LockPatternView.OnPatternListener() {

        @Override
        public void onPatternStart() {
            // Cancels any pending delayed clear so that a clear queued after a wrong try cannot
            // wipe a pattern the user has just started.
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCleared() {
            mLockPatternView.removeCallbacks(mClearPatternRunnable);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> chosenPattern) {
        }

        
        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored, with no failure counted and no display change.
            if (pattern == null) {
                return;
            }
            // Uses the shared LockPatternUtils held by the application context, the same one
            // cleared below on lockout or close.
            LockPatternUtils patternUtils = AppContext.getContext().getLockPatternUtils();
            if (patternUtils.checkPattern(pattern)) {
                patternUtils = new LockPatternUtils(AppContext.getContext());
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
                Toast.makeText(GestureVerifyActivity.this, R.string.str_unlock_ok, Toast.LENGTH_SHORT).show();
                if (needReset){
                	//先进入手势设置界面
                	Intent intent = new Intent(GestureVerifyActivity.this, GestureEditActivity.class);
            		startActivity(intent);
            		finish();
            		// The static flag is still set after finish(), because finish() only schedules
            		// the close and this method runs to the end.
            		LockPatternUtils.needGesture = true; 
                }else if (needClose){
                	// Close mode removes the saved pattern and turns the gesture requirement off
                	// before leaving.
                	AppContext.getContext().getLockPatternUtils().clearLock();
                	LockPatternUtils.needGesture = false;  
                	finish();
                }else{
                	showBaseProgressBar();
                	// In plain mode a login event with value 0 is broadcast before the main tabs
                	// open. The account-exists flag is then saved so later launches know the
                	// account has entered the app.
                	AppStatusManager.getInstance().notifyEvent(AppStatusManager.StatusChangedEvent.TYPE_USER_LOGIN, 0);
            		Intent intent = new Intent(GestureVerifyActivity.this, MainTabActivity.class);
            		startActivity(intent);
            		finish();
            		// 保存账号已登录标记,可以进入过系统
            		AccountUtils.saveAccountExits(GestureVerifyActivity.this, true);
                }
                
            } else {
                mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // Patterns shorter than four cells only show a toast and do not use up any of the
                // five tries.
                if (pattern.size() >= 4) {
                    mFailedPatternAttemptsSinceLastTimeout++;
                    // Example: the first counted failure gives 5 - 1 = 4, so the tip says four
                    // tries remain. The fifth gives 0.
                    int retry = 5
                            - mFailedPatternAttemptsSinceLastTimeout;
                    // Once the counter goes past five, retry turns negative and the tip is no
                    // longer updated.
                    if (retry >= 0) {
	                    // On the last allowed failure the lock is cleared, the user is logged out
	                    // and the login screen opens with the stored phone number. The shake and
	                    // tip below still run before the activity closes.
	                    if (retry == 0){
	                    	patternUtils.clearLock();
	                    	AppContext.getContext().logout(false);
                        	LockPatternUtils.needGesture = false;  
                        	Intent intent = new Intent(GestureVerifyActivity.this, LoginActivity.class);
                    		intent.putExtra("username", username);
                    		startActivity(intent);
                    		finish();
	                    }
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);
                        mTextTip.setText("密码错误，还可以再输入"+retry
                                + "次");
                        // Colours the tip orange so the remaining-tries warning stands out.
                        mTextTip.setTextColor(Color.parseColor("#ff8c00"));
                    }
                } else {
                    Toast.makeText(GestureVerifyActivity.this, "输入长度不够，请重试", Toast.LENGTH_SHORT).show();
                }
                
                // At five or more failures no delayed clear is posted, so the wrong pattern stays
                // on screen while the activity closes.
                if (mFailedPatternAttemptsSinceLastTimeout < 5) {
                    // Waits one second before clearing, so the pattern is shown in Wrong mode
                    // before it disappears.
                    mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
                }
               
            }
        }
    };

    /**
     * Shared by the listener's post and remove calls. Because it is a single instance,
     * removeCallbacks can cancel it.
     */
    private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
            mLockPatternView.clearPattern();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only cancels a timer that has been created.
        if (mCountdownTimer != null){
            mCountdownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Every route to the login screen also finishes this activity. The forgot-gesture route
        // also sends the stored phone number under "username".
        switch (v.getId()) {
        case R.id.other_login:
            Intent intent = new Intent(GestureVerifyActivity.this, LoginActivity.class);
    		startActivity(intent);
    		finish();  
        case R.id.back:
            finish();
            break;
        case R.id.forgot_gesture:
        	Intent intentp = new Intent(GestureVerifyActivity.this, LoginActivity.class);
			intentp.putExtra("username", username);
			startActivity(intentp);
			finish();
            break;
        default:
            break;
        }
    }
   
}
