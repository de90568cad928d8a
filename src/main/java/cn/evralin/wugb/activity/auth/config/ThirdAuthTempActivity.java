/*
 * Runs a third-party OAuth sign-in through UMShareAPI for the platform passed in the intent, then
 * posts the resulting open id and channel to the server's third-party login endpoint.
 * umAuthListener handles the SDK result. It also builds profile URLs for WeChat, Weibo and QQ,
 * then closes the screen. authListener reads the server reply. If the reply is unsuccessful, it
 * fetches the profile of the signed-in platform through the matching DAO, using the channel and
 * URL fields that umAuthListener set. When that fetch succeeds, listener reloads user info and
 * broadcasts an auth-config change.
 */
package cn.evralin.wugb.activity.auth.config;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetLoanInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.network.dao.thirdinfo.GetQqInfoDao;
import cn.evralin.wugb.network.dao.thirdinfo.GetWchatInfoDao;
import cn.evralin.wugb.network.dao.thirdinfo.GetWeiboInfoDao;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.DeviceUtil;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdAuthTempActivity extends BaseActivity {
	/**
	 * Set from the platform in onComplete; authListener later reads channel to choose which
	 * profile lookup to run.
	 */
	private String openId, channel;
	
	private String wchatUrl; // 微信用户信息请求地址
	private String weiboUrl; // 微博用户信息请求地址
	private String qqUrl; // qq用户信息请求地址
	private String authValue;
	/**
	 * Account phone read in initUI; compared with the username the server returns.
	 */
	private String mPhone;
	
	/**
	 * Intent extra key under which the caller puts a SHARE_MEDIA value. Inside this class the name
	 * also shadows the SDK type. In the cast below it resolves to the type, and as the argument it
	 * resolves to this field.
	 */
	public static String SHARE_MEDIA = "SHARE_MEDIA";
	
	private static final String TAG = ThirdAuthTempActivity.class.getSimpleName();
	private UMShareAPI mShareAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_act_thirdauth_temp);
		initUI();
	}

	private void initUI() {
		mPhone = AccountUtils.getAccountPhone();
		mShareAPI = UMShareAPI.get(this);
		// Starts the OAuth flow, whose results arrive in umAuthListener; onActivityResult forwards
		// the platform's activity result to the SDK for that to happen.
		mShareAPI.doOauthVerify(this,
				(SHARE_MEDIA) getIntent().getSerializableExtra(SHARE_MEDIA),
				umAuthListener);
		
		LogUtil.i(TAG, "---=" + getIntent().getSerializableExtra(SHARE_MEDIA));
	}

	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			LogUtil.i(TAG, "-----------------------------4=" + platform);
			for (String key : data.keySet()) {
				LogUtil.i(TAG, "key====" + key);
			}
			HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
			
			LogUtil.i(TAG, "platform.toString()=" + platform.toString());
			// Matching uses the enum's string form. SINA takes the uid key and channel WEIBO,
			// WEIXIN takes openid and WECHAT, and QQ takes openid and QQ. Any other platform
			// leaves openId and channel as they were.
			if(platform.toString().equals("SINA")) {
				openId = data.get("uid");
				channel = "WEIBO";
			} else if(platform.toString().equals("WEIXIN")) {
				openId = data.get("openid");
				channel = "WECHAT";
			} else if(platform.toString().equals("QQ")) {
				openId = data.get("openid");
				channel = "QQ";
			}
			
			params.put("openId", openId);
			params.put("channel", channel);
			LogUtil.i(TAG, "---------------------------------params=" + params);
			
			// Posts the common request info plus openId and channel; the reply goes to
			// authListener.
			BaseJsonDao dao = new BaseJsonDao("https://api.lender.example/userproduct/api/3.0.0/user/thirdAuthLogin", Request.Method.POST, true,
					authListener, params);
			dao.requestDataAsync();

			// URLs for all three platforms are built whatever the platform; authListener uses only
			// the one matching channel.
			wchatUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
					+ data.get("access_token") + "&openid=" + data.get("openid");
			weiboUrl = "https://api.weibo.com/2/users/show.json?access_token="
					+ data.get("access_token") + "&uid=" + data.get("uid");
			
			String sig = getSig(data);
			
			// Query for the QQ profile call; getSig signs these same fields sorted by key name,
			// with sig itself excluded.
			String qqParams = "?appid=YOUR_QQ_APP_ID&" + "format=json&" + "openkey="
					+ data.get("access_token") + "&" + "openid="
					+ data.get("openid") + "&" + "sig="
					+ sig + "&" + "pf=qzone&"
					+ "userip=" + DeviceUtil.getLocalIpAddress();
			qqUrl = "http://openapi.tencentyun.com/v3/user/get_info" + qqParams;
			
			finish();
		}
		
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(ThirdAuthTempActivity.this, "授权认证失败",
					Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
		}
	};

	private VolleyListenerHelper authListener = new VolleyListenerHelper() {
		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			LogUtil.i(TAG, "第三方绑定oriData=" + oriData);
			// A successful reply carries a username. If it equals the stored phone, a success
			// toast is shown; otherwise a toast says the account is bound to another phone number.
			if(response.isSuccess) {
				String userName = response.data.optString("username");
				if(userName.equals(mPhone)) {
					Toast.makeText(ThirdAuthTempActivity.this, "您已认证成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ThirdAuthTempActivity.this, "该帐号已绑定别的手机号", Toast.LENGTH_SHORT).show();
				}
			} else {				
				// On an unsuccessful reply, the signed-in platform's profile is fetched with the
				// URL built in onComplete; its result goes to listener.
				if(channel.equals("QQ")) {
					new GetQqInfoDao(ThirdAuthTempActivity.this, listener).getQqInfo(qqUrl);
				} else if(channel.equals("WECHAT")) {
					new GetWchatInfoDao(ThirdAuthTempActivity.this, listener).getWchatInfo(wchatUrl);
				} else if(channel.equals("WEIBO")) {
					new GetWeiboInfoDao(ThirdAuthTempActivity.this, listener).getWeiboInfo(weiboUrl);
				}
			}
		}

		@Override
		public void handleFail(VolleyError error) {
		}
	}.setToastInfo(false);

	/**
	 * After a profile fetch succeeds, reloads user info and notifies observers of
	 * TYPE_AUTHCONFIG_CHANGE with argument 0.
	 */
	private VolleyListenerHelper listener = new VolleyListenerHelper() {
		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			LogUtil.i(TAG, "授权认证成功");
			
			GetLoanInfoDao dao = new GetLoanInfoDao(null);
			dao.getUserInfo();
			
			AppStatusManager.getInstance().notifyEvent(AppStatusManager.StatusChangedEvent.TYPE_AUTHCONFIG_CHANGE, 0);
		}

		@Override
		public void handleFail(VolleyError error) {
		}
	};
	
	// 按腾讯开放平台规则计算请求签名
	private String getSig(Map<String, String> data){
		// The string to sign is "GET&", the encoded path, "&", then the encoded query. The query
		// keys are in alphabetical order: appid, format, openid, openkey, pf, userip.
		String qqUrlUrl = URLEncoder.encode("/v3/user/get_info");
		
		String qqParamsExceptSig = "appid=YOUR_QQ_APP_ID&" + "format=json&"
				+ "openid=" + data.get("openid") + "&" + "openkey="
				+ data.get("access_token") + "&" + "pf=qzone&" + "userip="
				+ DeviceUtil.getLocalIpAddress();
		String qqParamsExceptSigUrl = URLEncoder.encode(qqParamsExceptSig);
		String url = "GET&" + qqUrlUrl + "&" + qqParamsExceptSigUrl;
		// The HMAC key is the app key followed by "&".
		String encryptKey = "YOUR_QQ_APP_KEY&";
		String sigBase64 = Base64.encodeToString(
				DeviceUtil.HmacSHA1Encrypt(url, encryptKey),
				Base64.DEFAULT);
		LogUtil.i(TAG, "sigBase64=" + sigBase64);
		// Base64.DEFAULT ends its output with a newline, so trim removes it before URL-encoding;
		// the result is appended to the query as sig.
		String sig = URLEncoder.encode(sigBase64.trim());
		LogUtil.i(TAG, "sig=" + sig);
		
		return sig;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	    super.onActivityResult(requestCode, resultCode, data);
	    // Hands the result to the SDK so it can call umAuthListener, then closes this screen.
	    mShareAPI.onActivityResult(requestCode, resultCode, data);
	    finish();
	}
}
