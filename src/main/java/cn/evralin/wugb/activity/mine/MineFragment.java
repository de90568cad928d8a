/*
 * Shows the account screen: a login prompt or the masked phone number, an avatar, and a set of
 * entries that open other screens, most of them only for a signed-in account. The avatar loads in
 * two requests. The first returns the server's avatar timestamp, which is matched against a
 * locally cached file path kept in preferences. When that does not produce a bitmap, the second
 * fetches the image as base64, writes it under the app files directory and caches the path. A new
 * avatar from the camera or gallery is copied and compressed into that directory, shown, then
 * uploaded on a background thread, whose success toast goes through the handler. The timeStamp
 * field is shared by all these flows and names both the local file and the uploaded avatorPath
 * value.
 */
package cn.evralin.wugb.activity.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.account.userinfo.UserInfo;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.activity.gesture.GestureVerifyActivity;
import cn.evralin.wugb.activity.gesture.view.LockPatternUtils;
import cn.evralin.wugb.activity.login.LoginActivity;
import cn.evralin.wugb.activity.mine.accountmanager.AccountManagementActivity;
import cn.evralin.wugb.activity.mine.bankcard.AddBankCardActivity;
import cn.evralin.wugb.activity.mine.bankcard.BankCardInfoActivity;
import cn.evralin.wugb.activity.mine.feedback.FeedbackActivity;
import cn.evralin.wugb.activity.mine.history.HistoryActivity;
import cn.evralin.wugb.activity.mine.integral.IntegralActivity;
import cn.evralin.wugb.activity.mine.usehelp.UseHelpActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetCardListDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.FileUtil;
import cn.evralin.wugb.utils.ImageUtil;
import cn.evralin.wugb.utils.JsonTool;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.SharedPreferencesUtil;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.profile.DebitCard;
import cn.evralin.wugb.widget.RoundImageView;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineFragment extends Fragment implements OnClickListener {
	private static final String TAG = "MineFragment";
	/**
	 * Passed through StringUtil.bindUid before use, giving the preference key under which the
	 * local avatar file path is stored.
	 */
	public static String PATH = "avator_path";
	/**
	 * Absolute app files directory, set in initUI; pathListener, avatorListener and
	 * onActivityResult build avatar file names from it, so they depend on a view having been
	 * created first.
	 */
	private static String APP_PATH = null;
	/**
	 * TAKE_PICTURE and PICK_PHOTO are request codes matched in onActivityResult; SAVE is the
	 * Message.arg1 value the upload thread sends to handler.
	 */
	private final int TAKE_PICTURE = 1;
	private static final int PERMISSION_REQUEST_CAMERA = 0;
	private final int PICK_PHOTO = 2;
	private final int SAVE = 3;
	private TextView mAccount;
	private LinearLayout loginokLayout;// 登录成功显示页
	private ImageView loginImg;
	private RoundImageView avatorImg;
	private RelativeLayout avatorLayout;
	private ImageView defaultAvator;
	/**
	 * Output file handed to the camera in takepicture and read back in onActivityResult for
	 * TAKE_PICTURE.
	 */
	private File avatorFile;
	/**
	 * Set from the server's avatorPath in pathListener, or from System.currentTimeMillis in
	 * takepicture and the gallery branch. For timeStamp "12345" the local file is
	 * "12345avatorImg.jpg" and uploadImg sends "12345" as avatorPath, which is what lets a later
	 * cache check match.
	 */
	private String timeStamp;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.lay_fg_mine, null, false);
		// initUI must run first: bindView and getAvatorImg use the view fields it looks up.
		initUI();
		bindView();
		getAvatorImg();
		// Registered on every view creation and unregistered in onDestroyView. The two calls must
		// stay paired.
		AppStatusManager.getInstance().getBus().register(this);
		return rootView;
	}

	private void initUI() {
		defaultAvator = (ImageView) rootView.findViewById(R.id.default_avator);
		avatorLayout = (RelativeLayout) rootView.findViewById(R.id.avator_layout);
		avatorImg = (RoundImageView) rootView.findViewById(R.id.avator);
		loginokLayout = (LinearLayout) rootView.findViewById(R.id.loginok_layout);
		loginImg = (ImageView) rootView.findViewById(R.id.loginImg);
		mAccount = (TextView) rootView.findViewById(R.id.account);
		rootView.findViewById(R.id.manager).setOnClickListener(this);
		rootView.findViewById(R.id.account_manager).setOnClickListener(this);
		rootView.findViewById(R.id.history).setOnClickListener(this);
		rootView.findViewById(R.id.integral).setOnClickListener(this);
		rootView.findViewById(R.id.debitCard).setOnClickListener(this);
		rootView.findViewById(R.id.feedback).setOnClickListener(this);
		rootView.findViewById(R.id.contactus).setOnClickListener(this);
		rootView.findViewById(R.id.use_help).setOnClickListener(this);
		rootView.findViewById(R.id.set).setOnClickListener(this);
		loginokLayout.setOnClickListener(this);
		loginImg.setOnClickListener(this);
		avatorImg.setOnClickListener(this);
		defaultAvator.setOnClickListener(this);
		mAccount.setOnClickListener(this);
		// Read by the listeners and onActivityResult to place avatar copies in internal storage.
		APP_PATH = getActivity().getApplicationContext().getFilesDir()
				.getAbsolutePath();
		//需要去动态获取的危险权限列表
		String[] mPermissionList = new String[]{
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_LOGS,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.SET_DEBUG_APP,
				Manifest.permission.SYSTEM_ALERT_WINDOW,
				Manifest.permission.GET_ACCOUNTS};
		// Requested through the activity rather than the fragment, under code 100, so this
		// fragment's onRequestPermissionsResult does not act on this batch.
		ActivityCompat.requestPermissions(getActivity(), mPermissionList, 100);
	}

	/**
	 * Called from onCreateView, onResume and the login event, so a login finished on another
	 * screen shows up here. Signed-out forces the default avatar; signed-in leaves avatar
	 * visibility to the avatar loaders.
	 */
	private void bindView() {
		if (AccountUtils.getAccount(getActivity())) {
			loginokLayout.setVisibility(View.VISIBLE);
			loginImg.setVisibility(View.GONE);
			mAccount.setText(getString(R.string.account_string,
					StringUtil.formatAccount(AccountUtils.getAccountPhone())));
		} else {
			setDefaultAvatorVisible();
			loginokLayout.setVisibility(View.GONE);
			loginImg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The default avatar and avatorLayout are shown one at a time; this and setDefaultAvatorGone
	 * switch between them.
	 */
	private void setDefaultAvatorVisible() {
		defaultAvator.setVisibility(View.VISIBLE);
		avatorLayout.setVisibility(View.GONE);
	}

	private void setDefaultAvatorGone() {
		defaultAvator.setVisibility(View.GONE);
		avatorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Nothing happens when signed out. The first request asks only for the avatar path
	 * (withAvatorPath 1, the rest 0), and pathListener decides whether the image itself is needed.
	 */
	private void getAvatorImg() {
		if (AccountUtils.getAccount(getActivity())) {
			HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
			params.put("withAvatorPath", 1);
			params.put("withFacePath", 0);
			params.put("withIdcard1Path", 0);
			params.put("withIdcard2Path", 0);
			LogUtil.i("MineFragment", "getAvatorImg");
			BaseJsonDao dao = new BaseJsonDao<>("https://api.appserver.example/userproduct/api/3.0.0/user/getPersonalPhotoPathV2",
					Request.Method.GET, true, pathListener, params);
			dao.requestDataAsync();
		}
	}

	private VolleyListenerHelper pathListener = new VolleyListenerHelper() {
		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			// With no data object nothing further happens and the current avatar view stays as it
			// is.
			if (response.data != null) {
				timeStamp = response.data.optString("avatorPath");
				boolean needAvator = true;
				// An empty avatorPath means the server has no avatar, so no image request is made.
				if ("".equals(timeStamp)) {
					needAvator = false;
				} else if (getActivity() != null) {
					String avatorPathLocal = SharedPreferencesUtil.getStringValue(getActivity(),
							StringUtil.bindUid(PATH));
					if (avatorPathLocal != null && avatorPathLocal.length() > 0) {
						LogUtil.i(TAG, "avatorPathLocal=" + avatorPathLocal);
						LogUtil.i(TAG, "timeStamp=" + timeStamp);
						// Local names begin with the timestamp, so a substring match is a cache
						// hit: server "12345" against cached ".../12345avatorImg.jpg" decodes the
						// file. If decoding returns null, needAvator stays true and the image is
						// downloaded again.
						if (avatorPathLocal.contains(timeStamp)) {
							Bitmap faceBitmap = BitmapFactory.decodeFile(avatorPathLocal,
									null);
							if (faceBitmap != null) {
								avatorImg.setImageBitmap(faceBitmap);
								setDefaultAvatorGone();
								needAvator = false;
							}
						} else {
							// A cached file from an older timestamp is deleted; its preference
							// entry is replaced only when avatorListener succeeds.
							FileUtil.deleteFile(avatorPathLocal);
						}
					}
				}
				LogUtil.i(TAG, "needAvator="+needAvator);
				// Second request: image data only (withAvator 1, the rest 0), handled by
				// avatorListener.
				if (needAvator) {
					HashMap<String, Object> params = Utility
							.getRequestCommonInfoMap();
					params.put("withAvator", 1);
					params.put("withFace", 0);
					params.put("withIdcard1", 0);
					params.put("withIdcard2", 0);
					BaseJsonDao dao = new BaseJsonDao<>(
							"https://api.appserver.example/userproduct/api/3.0.0/user/getUserPhotosV2", Request.Method.GET, true,
							avatorListener, params);
					dao.requestDataAsync();
				}
			}
		}

		@Override
		public void handleFail(com.android.volley.VolleyError error) {

		}
	};
	private VolleyListenerHelper avatorListener = new VolleyListenerHelper() {
		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			if (response.isSuccess) {
				String avator = response.data.optString("avator");
				if (avator != null) {
					// Named from the timeStamp that pathListener just stored, so the next path
					// check with the same server value finds this file.
					File avatorFile = new File(APP_PATH, timeStamp + "avatorImg"
							+ ".jpg");
					FileUtil.createFile(avatorFile);
					String avatorPath = avatorFile.getPath();
					ImageUtil.base64ToFile(avator, avatorPath);
					Bitmap avatorBitmap = BitmapFactory.decodeFile(avatorPath,
							null);
					if (avatorBitmap != null) {
						avatorImg.setImageBitmap(avatorBitmap);
						setDefaultAvatorGone();
						// When detached the file is still written and shown, but its path is not
						// stored, so it will not count as cached.
						if (getActivity() != null) {
							SharedPreferencesUtil.putStringValue(getActivity(),
									StringUtil.bindUid(PATH), avatorPath);
							LogUtil.i(TAG, "新路径=" + avatorPath);
						}
					}
				}
			}
		}

		@Override
		public void handleFail(com.android.volley.VolleyError error) {

		}
	};

	/**
	 * Every entry except login, contact us, help and settings requires an account. Without one the
	 * user is sent through startLoginOrGestureVerify instead.
	 */
	@Override
	public void onClick(View v) {
		// One intent serves every branch; startLoginOrGestureVerify fills in its target class when
		// there is no account.
		Intent intent = new Intent();
		switch (v.getId()) {
		// Both avatar views open the photo popup, anchored to avatorImg, because only one of them
		// is visible at a time.
		case R.id.default_avator:
			if (!AccountUtils.getAccount(AppContext.getContext())) {
				startLoginOrGestureVerify(intent);
			} else {
				new PopupWindows(getActivity(), avatorImg);
			}
			break;
		case R.id.avator:
			if (!AccountUtils.getAccount(AppContext.getContext())) {
				startLoginOrGestureVerify(intent);
			} else {
				new PopupWindows(getActivity(), avatorImg);
			}
			break;
		case R.id.account:
			if (!AccountUtils.getAccount(AppContext.getContext())) {
				startLoginOrGestureVerify(intent);
			} else {
				intent.setClass(getActivity(), AccountManagementActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.loginImg:
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.manager:
			if (!AccountUtils.getAccount(AppContext.getContext())) {
				startLoginOrGestureVerify(intent);
			} else {
				intent.setClass(getActivity(), AccountManagementActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.account_manager:
			if (!AccountUtils.getAccount(AppContext.getContext())) {
				startLoginOrGestureVerify(intent);
			} else {
				intent.setClass(getActivity(), AccountManagementActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.history:
			if (!AccountUtils.getAccount(AppContext.getContext())) {
				startLoginOrGestureVerify(intent);
			} else {
				intent.setClass(getActivity(), HistoryActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.integral:
			if (!AccountUtils.getAccount(AppContext.getContext())) {
				startLoginOrGestureVerify(intent);
			} else {
				intent.setClass(getActivity(), IntegralActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.debitCard:
			if (!AccountUtils.getAccount(AppContext.getContext())) {
				startLoginOrGestureVerify(intent);
			} else {
				// The card list is fetched first; bankListListener then picks the add-card or
				// card-info screen.
				new GetCardListDao(bankListListener).getCardList();
			}
			break;
		case R.id.feedback:
			if (!AccountUtils.getAccount(AppContext.getContext())) {
				startLoginOrGestureVerify(intent);
			} else {
				intent.setClass(getActivity(), FeedbackActivity.class);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.contactus:
			intent.setClass(getActivity(), ContactUsActivity.class);
			startActivity(intent);
			break;
		case R.id.use_help:
			intent.setClass(getActivity(), UseHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.set:
			intent.setClass(getActivity(), SetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Gesture verification is used only when a saved pattern exists and
	 * LockPatternUtils.needGesture is set; in every other case the login screen opens.
	 */
	private void startLoginOrGestureVerify(Intent intent) {
		if (AppContext.getContext().getLockPatternUtils().savedPatternExists() && LockPatternUtils.needGesture) {
			intent.setClass(getActivity(), GestureVerifyActivity.class);
		} else {
			intent.setClass(getActivity(), LoginActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * An empty card list opens the add-card screen. A non-empty list is stored in memory and in
	 * the database before BankCardInfoActivity opens, so that screen can read it. A missing data
	 * array, or an answer that comes after the fragment has left its activity, does nothing.
	 */
	private VolleyListenerHelper bankListListener = new VolleyListenerHelper() {
		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			if (response.isSuccess && getActivity() != null) {
				// Cards are read from the raw response's "data" array, not from response.data.
				JSONArray array = oriData.optJSONArray("data");
				LogUtil.i(TAG, "获取银行卡列表oriData=" + oriData);
				List<DebitCard> debitCardList = new ArrayList<>();
				if (array != null) {
					debitCardList = JsonTool.fromJson(
							array.toString(),
							new TypeToken<ArrayList<DebitCard>>() {
							}.getType());
					if (debitCardList.size() == 0) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								AddBankCardActivity.class);
						// Request code 0 has no case in onActivityResult, so the result only
						// reaches UMShareAPI and the default branch.
						startActivityForResult(intent, 0);
					} else {
						UserInfo userInfo = UserInfoManager.getInstance()
								.getUserInfo();
						// 保存到内存
						userInfo.setDebitCard((ArrayList<DebitCard>) debitCardList);
						// 保存到数据库
						UserInfo.saveValue2DB(debitCardList, DebitCard.class);
						LogUtil.i(TAG,
								"银行卡列表=" + userInfo.getDebitCard());

						Intent intent = new Intent();
						intent.setClass(getActivity(),
								BankCardInfoActivity.class);
						startActivity(intent);
					}
				}
			}
		}

		@Override
		public void handleFail(com.android.volley.VolleyError error) {

		}
	};

	/**
	 * Only TYPE_USER_LOGIN is handled. The rebind is posted to rootView so it runs on the UI
	 * thread's queue whichever thread sent the event, and is skipped when no view exists.
	 */
	@Subscribe
	public void onStatusChanged(AppStatusManager.StatusChangedEvent event) {
		Log.e("MineDebug", "MineFragment event.type" + event.type);
		switch (event.type) {
		case AppStatusManager.StatusChangedEvent.TYPE_USER_LOGIN:
			if (rootView != null) {
				rootView.post(new Runnable() {

					@Override
					public void run() {
						bindView();
						getAvatorImg();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Constructing it shows the popup at once at the bottom of parent. Its camera, gallery and
	 * cancel buttons each dismiss it after acting. getActivity, requestPermissions and
	 * startActivityForResult inside refer to the enclosing fragment.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.lay_item_popupw_head, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A non-null background is what lets setOutsideTouchable close the popup on touches
			// outside it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Without camera permission the fragment requests it and the photo is not
					// taken; the user must tap again after granting.
					if (ContextCompat.checkSelfPermission(getActivity(),
							Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA},
								PERMISSION_REQUEST_CAMERA);
					} else {
						takepicture();
					}
					dismiss();
				}

			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// The result comes back to onActivityResult under PICK_PHOTO.
					startActivityForResult(intent, PICK_PHOTO);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}

	}

	/**
	 * Each capture gets a fresh timeStamp and a file under FileUtil.SD_PATH. If no app can handle
	 * the capture intent, nothing is started and no message is shown.
	 */
	private void takepicture() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		long time = System.currentTimeMillis();
		timeStamp = String.valueOf(time);
		avatorFile = new File(FileUtil.SD_PATH, timeStamp + "avatorImg" + ".jpg");
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(avatorFile));
			startActivityForResult(intent, TAKE_PICTURE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only the camera request is handled. An empty grantResults, such as a cancelled dialog,
		// shows nothing.
		if (requestCode == PERMISSION_REQUEST_CAMERA) {
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(getActivity(), "请去设置打开相机权限,否则不能启动活体检测.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to UMShareAPI before this fragment's own request codes are
		// checked.
		UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode,
				data);
		switch (requestCode) {
		//拍照之后返回照片
		case TAKE_PICTURE:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			// A missing or empty file means the camera wrote nothing to the requested output.
			if (avatorFile == null || avatorFile.length() <= 0) {

				Toast.makeText(getActivity(), "更换头像失败咯-_-#请再试一次",
						Toast.LENGTH_SHORT).show();
			} else {
				// The capture is copied through base64 into APP_PATH under the same timeStamp and
				// compressed there; the copy, not the external file, is shown and uploaded.
				String base64 = ImageUtil.fileToBase64(avatorFile.getPath());
				File file = new File(APP_PATH, timeStamp + "avatorImg" + ".jpg");
				String fileName = file.getPath();
				ImageUtil.base64ToFile(base64, fileName);
				ImageUtil.zipImage(fileName);
				avatorImg.setImageURI(Uri.fromFile(file));
				setDefaultAvatorGone();
				uploadImg(file);
			}
			break;

		case PICK_PHOTO:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			// The gallery returns a content Uri, which getImageFromGallery turns into a file path;
			// null or empty means it could not be resolved.
			String picturePath = getImageFromGallery(data);
			if (picturePath == null || picturePath.length() <= 0) {

				Toast.makeText(getActivity(), "图片找不到哦-_-#请换一张",
						Toast.LENGTH_SHORT).show();
			} else {
				String base64 = ImageUtil.fileToBase64(picturePath);
				// A gallery pick has no takepicture step, so a new timeStamp is made here for the
				// copy's name and the upload.
				long time = System.currentTimeMillis();
				timeStamp = String.valueOf(time);
				File file = new File(APP_PATH, timeStamp + "avatorImg" + ".jpg");
				String fileName = file.getPath();
				ImageUtil.base64ToFile(base64, fileName);
				ImageUtil.zipImage(fileName);
				avatorImg.setImageBitmap(BitmapFactory.decodeFile(fileName));
				setDefaultAvatorGone();
				uploadImg(file);
			}
			break;
		default:
			break;
		}
	}

	// 上传图片
	private void uploadImg(File avatorFile) {
		final String path = "https://api.appserver.example/userproduct/api/3.0.0/user/uploadAvator";
		final String avatorPath = avatorFile.getPath();
		final HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
		params.put("avatorPath", String.valueOf(timeStamp));
		final Map<String, File> files = new HashMap<>();
		files.put("avator", avatorFile);
		LogUtil.i("MineFragment", "上传的timeStamp=" + timeStamp);
		new Thread() {
			@Override
			public void run() {
				super.run();
				int responseCode = ImageUtil.post(path, params, files);
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// The preference write runs on the upload thread; only the toast needs the
					// main thread.
					if (getActivity() != null) {
						SharedPreferencesUtil.putStringValue(getActivity(),
								StringUtil.bindUid(PATH), avatorPath);
					}
					Message msg = new Message();
					msg.arg1 = SAVE;
					// Toasts must be shown from the handler's thread, so success is reported by
					// message.
					handler.sendMessage(msg);
				} else {
					for (Map.Entry<String, File> file : files.entrySet()) {
						file.getValue().delete();
					}
				}
			}
		}.start();
	}

	// 返回所选图片的全路径
	private String getImageFromGallery(Intent data) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		// 查询我们需要的数据
		Cursor cursor = getActivity().getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		String picturePath = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}

		return picturePath;
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that constructs the fragment. It only reacts to SAVE, and skips the toast when detached.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case SAVE:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "更换头像成功~", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the login views are rebound here; the avatar reloads on view creation or on a login
	 * event.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i("MineFragment", "onResume");
		bindView();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView so a destroyed view no longer receives login
		// events.
		AppStatusManager.getInstance().getBus().unregister(this);
		super.onDestroyView();
	}

}
