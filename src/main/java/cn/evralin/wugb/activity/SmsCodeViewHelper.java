/*
 * Drives a send-code button. It validates the phone number, asks SendAuthCodeDao for an SMS or
 * voice code, and on success disables the button. It then counts down from 60 seconds before
 * restoring the button's original label. The countdown is a chain of one-second UIHandler
 * messages, each calling refreshValiateSMSCodeCountdown with one second less. The time of the last
 * successful request is static, so a helper built with the three-argument constructor resumes any
 * remaining cooldown across screens.
 */
package cn.evralin.wugb.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.SendAuthCodeDao;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.SystemTimeUtil;

import java.lang.ref.WeakReference;

public class SmsCodeViewHelper {
    private static final String TAG = "SmsCodeViewHelper";

    public static final int MSG_REFRESH_VALIDATE_SMS_CODE_COUNTDOWN = 0;

    private static final int TIME_INTERVAL = 60;
    /**
     * Shared by every instance and written only in the success callback.
     */
    private static long lastRequestTime = 0;

    private BaseActivity activity;
    private TextView textView;
    private TextView voiceView;
    /**
     * Holds the original button text captured at construction, which is restored when the
     * countdown message with 0 arrives.
     */
    private String textViewContent;
    private String type;
    private UIHandler mHandler;
    private AlertDialog dialog;

    public SmsCodeViewHelper(BaseActivity activity, TextView textView, TextView voiceView, String type) {
        this.activity = activity;
        this.textView = textView;
        if(null != voiceView)this.voiceView = voiceView;
        this.type = type;
        this.mHandler = new UIHandler(activity);
        // Unlike the three-argument constructor, this one does not resume a cooldown left over
        // from lastRequestTime.
        textViewContent = textView.getText().toString();
    }

    public SmsCodeViewHelper(BaseActivity activity, TextView textView, String type) {
        this.activity = activity;
        this.textView = textView;
        this.type = type;
        this.mHandler = new UIHandler(activity);
        textViewContent = textView.getText().toString();
        // Seconds left in the cooldown. For example, a request 15,900 ms ago gives 60 - 15 = 45
        // because of integer division. The button stays disabled while the rest counts down.
        int remainSecond = (int) (TIME_INTERVAL - SystemTimeUtil.getPastTime(lastRequestTime) / 1000);
        if (remainSecond > 0) {
            textView.setEnabled(false);
            refreshValiateSMSCodeCountdown(remainSecond);
        }
    }

    public void sendAuthCode(final String phone, final String sendType) {
        // The phone format is checked only for these types; any other type goes straight to the
        // request with the phone as given.
        if ((type.equals("registerCode") || type.equals("changePhoneCode") || type.equals("forgetPasswordCode")
                || type.equals("phoneServiceCode") || type.equals("taobaoCode") || type.equals("jingdongCode")|| type.equals("fluxCode") )
                && !StringUtil.isMatchPhone(phone)) {
            Toast.makeText(activity, R.string.str_input_error_phone, Toast.LENGTH_SHORT).show();
        }else  {
            if("voice".equals(sendType)){//语音验证码
                View view = LayoutInflater.from(activity).inflate(R.layout.lay_dialog_voice_vcode,null);
                dialog = new AlertDialog.Builder(activity).create();
                dialog.setView(view);
                // The dialog appears only while the activity is not finishing; otherwise nothing
                // is sent for a voice request.
                if(!activity.isFinishing()) {
                    dialog.show();
                    view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request starts only when the user taps confirm, and closing the
                            // dialog any other way sends nothing.
                            dao.getCode(phone, type, sendType);
                            activity.showBaseProgressBar();
                            dialog.dismiss();
                        }
                    });
                }
            }else{
                dao.getCode(phone, type, sendType);
                activity.showBaseProgressBar();
            }
        }
    }

    // 刷新验证码获取倒计时读秒
    public void refreshValiateSMSCodeCountdown(int s) {
        textView.setText(activity.getString(R.string.str_resend_des, String.valueOf(s)));
        Message msg = new Message();
        msg.what = MSG_REFRESH_VALIDATE_SMS_CODE_COUNTDOWN;
        msg.arg1 = s;
        // Each call schedules exactly one follow-up a second later. Starting at 60, the button
        // shows 60, 59, and so on down to 0, and when the 0 message arrives the original label
        // returns, about 61 seconds in all.
        mHandler.sendMessageDelayed(msg, 1000);
    }

    public class UIHandler extends Handler {
        private WeakReference<Activity> mActivity;
        public UIHandler(Activity activity){
            mActivity=new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH_VALIDATE_SMS_CODE_COUNTDOWN) {
                // Ends the chain once the activity has been collected or is finishing, so no
                // further message is posted and the button stays as last set.
                if(mActivity.get()!=null && !mActivity.get().isFinishing()){
                    if (msg.arg1 == 0) {//关闭读秒
                        textView.setText(textViewContent);
                        textView.setEnabled(true);
                        if(null != voiceView)voiceView.setEnabled(true);
                    }else{
                        refreshValiateSMSCodeCountdown(msg.arg1 - 1);
                    }
                }

            }
        }
    }

    private SendAuthCodeDao.AuthListener listener = new SendAuthCodeDao.AuthListener() {
        @Override
        public void onSuccess(String json) {
            activity.hideBaseProgressBar();
            textView.setEnabled(false);
            if(null != voiceView)voiceView.setEnabled(false);
            // 开启验证码读秒倒计时
            refreshValiateSMSCodeCountdown(TIME_INTERVAL);
            // Recorded only on success, so a failed send leaves the button enabled and starts no
            // cooldown.
            lastRequestTime = SystemTimeUtil.getCurrentTimeMillis();
        }

        @Override
        public void onFail(String msg) {
            activity.hideBaseProgressBar();
        }
    };

    /**
     * Field initialisers run in declaration order, so listener is already set when this DAO is
     * built; placing this line above listener would hand the DAO null.
     */
    private SendAuthCodeDao dao = new SendAuthCodeDao(listener);

}
