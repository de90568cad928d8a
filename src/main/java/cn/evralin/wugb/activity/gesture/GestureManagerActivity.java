/*
 * Shows whether a gesture lock pattern is saved and routes taps to setting, turning off or
 * changing it. bindView reads savedPatternExists, then sets the switch icon, the visibility of the
 * change entry and isOpen. It runs in onCreate and again in onResume, so the screen reflects any
 * change made in the launched screens. When open, the switch opens GestureVerifyActivity with
 * needClose; when closed, it opens GestureEditActivity. The change entry opens
 * GestureVerifyActivity with needReset.
 */
package cn.evralin.wugb.activity.gesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.utils.LogUtil;

public class GestureManagerActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "GestureManagerActivity";
	private ImageView gestureSwitch;
	private TextView changeGesture;
	/**
	 * Mirrors the last bindView result; onClick branches on it.
	 */
	private boolean isOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_act_gesture_manager);
		
		getBaseActivityHelper().init(true, R.string.str_gesture, null, -1);
		
		initUI();
		
		bindView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG, "onResume");
		// Re-reads the stored state on return, since GestureEditActivity saves a pattern before it
		// finishes.
		bindView();
	}
	
	private void initUI() {
		gestureSwitch = (ImageView) findViewById(R.id.gesture_switch);
		changeGesture = (TextView) findViewById(R.id.change_gesture);
		
		gestureSwitch.setOnClickListener(this);
		changeGesture.setOnClickListener(this);
	}
	
	private void bindView() {
		LogUtil.i(TAG, "sdf======" + AppContext.getContext().getLockPatternUtils().savedPatternExists());
		if(AppContext.getContext().getLockPatternUtils().savedPatternExists()) { //已设置密码
			gestureSwitch.setImageResource(R.drawable.icon_gesture_open);
			changeGesture.setVisibility(View.VISIBLE);
			isOpen = true;
		} else { //未设置密码
			gestureSwitch.setImageResource(R.drawable.icon_gesture_close);
			changeGesture.setVisibility(View.GONE);	
			isOpen = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gesture_switch:
			LogUtil.i(TAG, "isOpen1 = " + isOpen);
			if(isOpen) {
				// The icon flips before the next screen opens; on return, onResume's bindView
				// resets it from the stored pattern, so a cancelled verify shows the open icon
				// again.
				gestureSwitch.setImageResource(R.drawable.icon_gesture_close);
				Intent intent = new Intent(this, GestureVerifyActivity.class);
				intent.putExtra("needClose", true);
				startActivity(intent);
			} else {
				gestureSwitch.setImageResource(R.drawable.icon_gesture_open);
				Intent intent = new Intent(this, GestureEditActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.change_gesture:
			Intent intent = new Intent(this, GestureVerifyActivity.class);
			intent.putExtra("needReset", true);
			startActivity(intent);
			break;
		}
	}
	
}
