/*
 * Lets the user draw an unlock pattern twice and saves it only when both drawings match. The first
 * drawing of four or more cells is copied into mChosenPattern and marked on a 3×3 preview grid.
 * The next valid drawing is compared with it. A match saves the pattern through the app's
 * LockPatternUtils and closes the screen, opening the main tab screen first when the FROM_LOGIN
 * extra is true. mIsFirstInput tracks the stage. The first pattern is written to the saved
 * instance state, so a recreated screen resumes at the confirmation stage.
 */
package cn.evralin.wugb.activity.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.MainTabActivity;
import cn.evralin.wugb.R;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.activity.gesture.view.LockPatternView;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GestureEditActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "GestureEditActivity";
	private LockPatternView mLockPatternView;
	private TextView mTextTip;
	/**
	 * True until a valid first pattern is accepted; a tap on the tip text sets it back.
	 */
	private boolean mIsFirstInput = true;

	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
	public static final String PARAM_IS_FIRST_ADVICE = "PARAM_IS_FIRST_ADVICE";
	private static final String KEY_PATTERN_CHOICE = "CHOSEN_PATTERN";
	/**
	 * First valid pattern, copied so it does not follow later changes to the view's list.
	 */
	protected List<LockPatternView.Cell> mChosenPattern = null;
	
	/**
	 * Indexed by cell row and column, matching LockPatternView.Cell; initPreviewViews replaces
	 * this array.
	 */
	private View[][] mPreviewViews = new View[3][3]; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_act_gesture_edit);

		setUpViews();
		initPreviewViews();

		// A saved pattern means the first stage was done, so the screen jumps to confirmation and
		// redraws the preview. setUpViews and initPreviewViews must run first because mTextTip and
		// the preview views are used here.
		if (savedInstanceState != null) {
			final String patternString = savedInstanceState
					.getString(KEY_PATTERN_CHOICE);
			Log.i(TAG, "patternString=" + patternString);
			if (patternString != null) {
				mChosenPattern = LockPatternUtils
						.stringToPattern(patternString);
				mIsFirstInput = false;
				mTextTip.setText(getString(R.string.str_set_gesture_again));
				updatePreviewViews();
			}
		}
	}
	
	private void initPreviewViews() {
		mPreviewViews = new View[3][3];
		// Ids run in row-major order: the suffix is row*3+column, for example preview_5 is row 1,
		// column 2.
		mPreviewViews[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
		mPreviewViews[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
		mPreviewViews[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
		mPreviewViews[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
		mPreviewViews[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
		mPreviewViews[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
		mPreviewViews[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
		mPreviewViews[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
		mPreviewViews[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);		
	}
	
	private void updatePreviewViews() {
		if(mChosenPattern != null) {
            Log.i("way", "result = "+mChosenPattern.toString());
            for (LockPatternView.Cell cell : mChosenPattern) {
            	Log.i("way", "cell.getRow() = "+cell.getRow()+", cell.getColumn() = "+cell.getColumn());
                // Each chosen cell's preview gets the selected background; cells not in the
                // pattern keep whatever background they had.
                mPreviewViews[cell.getRow()][cell.getColumn()]
                        .setBackgroundResource(R.drawable.icon_gesture_grid_selected);
            }			
		}
	}

	private void setUpViews() {
		findViewById(R.id.back).setOnClickListener(this);
		
		mTextTip = (TextView) findViewById(R.id.text_tip);
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.text_tip:
			// Returns to the first stage; mChosenPattern keeps the old pattern until the next
			// valid drawing replaces it.
			mIsFirstInput = true;
			mTextTip.setText(getString(R.string.str_set_gesture));
			break;
		}
	}

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
			// Cancels a pending delayed clear from a mismatch so it cannot wipe the drawing just
			// started.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (pattern != null) {
				// A drawing under four cells is rejected in either stage and changes neither
				// mIsFirstInput nor mChosenPattern.
				if (pattern.size() < 4) {
					mTextTip.setText(Html
							.fromHtml("<font color='#ff8c00'>最少链接4个点, 请重新输入</font>"));
					mLockPatternView.clearPattern();
				} else {
					if (mIsFirstInput) {
						Log.i(TAG, "首次");
						mChosenPattern = new ArrayList<LockPatternView.Cell>(
								pattern);
						Log.i(TAG, "----------1--------");
						mLockPatternView.clearPattern();
						mTextTip.setText(getString(R.string.str_set_gesture_again));
						updatePreviewViews();
					} else {
						Log.i(TAG, "不是首次");
						// List.equals compares element by element in order. The same cells drawn
						// in a different order therefore do not match.
						if (mChosenPattern.equals(pattern)) {
							new LockPatternUtils(AppContext.getContext());
							LockPatternUtils.needGesture = true;
							Log.i(TAG, "---------2---------");
							mLockPatternView.clearPattern();
							saveChosenPatternAndFinish();
						} else {
							mTextTip.setText(Html
									.fromHtml("<font color='#ff8c00'>与上一次绘制不一致，请重新绘制</font>"));
							Animation shakeAnimation = AnimationUtils
									.loadAnimation(GestureEditActivity.this,
											R.anim.shake);
							mTextTip.startAnimation(shakeAnimation);
							// On a mismatch, the pattern is shown as wrong and cleared after 1000
							// ms; mChosenPattern stays, so the user can retry the confirmation.
							mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							postClearPatternRunnable();
						}
					}

					// Runs after both branches, so after any drawing of four or more cells the
					// next one is treated as the confirmation.
					mIsFirstInput = false;
				}
			}
		}

	};

	protected void onSaveInstanceState(Bundle outState) {
		// Stores the first pattern as a string; onCreate turns it back with stringToPattern.
		super.onSaveInstanceState(outState);
		if (mChosenPattern != null) {
			outState.putString(KEY_PATTERN_CHOICE,
					LockPatternUtils.patternToString(mChosenPattern));
		}
	}
	
	private void saveChosenPatternAndFinish() {
		// Saves through the shared LockPatternUtils held by the app context; with FROM_LOGIN true,
		// the main tab screen opens before this one closes.
		if(mChosenPattern != null) {
        	AppContext.getContext()
                .getLockPatternUtils().saveLockPattern(mChosenPattern);
        	
            Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
            
            if (getIntent().getBooleanExtra(LoginActivity.FROM_LOGIN, false)) {
				startActivity(new Intent(this, MainTabActivity.class));
			}
			finish();
		}
	}
	
	private Runnable mClearPatternRunnable = new Runnable() {
        public void run() {
        	mLockPatternView.clearPattern();
        }
    };
    
    private void postClearPatternRunnable() {
    	// Removing before posting keeps at most one pending clear and restarts the 1000 ms delay.
    	mLockPatternView.removeCallbacks(mClearPatternRunnable);
    	mLockPatternView.postDelayed(mClearPatternRunnable, 1000);
	}
}
