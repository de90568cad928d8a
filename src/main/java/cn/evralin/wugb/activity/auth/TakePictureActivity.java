/*
 * Shows a user's face, ID-card front and ID-card back photos, captures replacements and uploads
 * all three as one multipart request. On creation it checks whether the user may apply, then asks
 * the server for each photo's timestamp path. It reuses a local copy whose stored path contains
 * that timestamp and otherwise downloads the image as base64 into the app's files directory. New
 * face photos come from a liveness-detection activity, and card photos come from a card-scanning
 * activity whose result is checked before it is kept. Saving runs on a background thread, which
 * reports back through a main-thread Handler, and on success it refreshes user info and then
 * finishes the activity.
 */
package cn.evralin.wugb.activity.auth;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.userinfo.UserInfo;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetSomeUserInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.network.dao.log.ButtonLogDao;
import cn.evralin.wugb.network.dao.log.EnterUILogDao;
import cn.evralin.wugb.network.dao.log.ExitUILogDao;
import cn.evralin.wugb.network.dao.log.SubmitLogDao;
import cn.evralin.wugb.utils.FileUtil;
import cn.evralin.wugb.utils.ImageUtil;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.NetworkUtil;
import cn.evralin.wugb.utils.SharedPreferencesUtil;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.profile.HouseholdAddress;
import cn.evralin.wugb.vo.profile.Realname;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.sensetime.stlivenesslibrary.ui.LivenessActivity;

import exocr.exocrengine.DictManager;
import exocr.exocrengine.EXIDCardResult;
import exocr.idcard.CaptureActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * Activity that acts as the click listener for its three photo views and its save and next
 * buttons, so onClick dispatches on the view id.
 */
public class TakePictureActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private static final String TAG = TakePictureActivity.class
			.getSimpleName();
	private static final String PAGE = "TakePicture";
	private static final int PERMISSION_REQUEST_CAMERA = 0;
	public static final String OVERDUE_TIPS = "overdue_tips";
	/**
	 * Absolute path of the app's internal files directory, set in initUI; every cached or captured
	 * photo file is created here, so it must be set before any listener or save runs.
	 */
	public static String APP_PATH = null;
	/**
	 * Preference key stems for the last known local path of each photo; each use passes them
	 * through StringUtil.bindUid before reading or writing.
	 */
	private static String FACE_PATH = "face_path";
	private static String IDCARD1_PATH = "idcard1_path";
	private static String IDCARD2_PATH = "idcard2_path";
	/**
	 * Files that the upload sends; each is set when a photo is downloaded or captured, and save
	 * creates a placeholder from the server timestamp if it is still null.
	 */
	private File faceFile;
	private File idCard1File;
	private File idCard2File;

	private File mFile;

	/**
	 * Handles a download of only the face image: writes the base64 payload to
	 * APP_PATH/<faceTS>face.jpg, shows it if it decodes, and records that path so the timestamp
	 * check in listener matches on the next visit.
	 */
	private VolleyListenerHelper faceListener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			hideBaseProgressBar();
			if (response.isSuccess) {
				String face = response.data.optString("face");
				if (face != null) {
					// The file name embeds the server timestamp; listener later compares the
					// stored path against faceTS with contains, so this naming keeps the cache hit
					// working.
					faceFile = new File(APP_PATH, faceTS + "face.jpg");
					FileUtil.createFile(faceFile);
					String facePath = faceFile.getPath();
					ImageUtil.base64ToFile(face, facePath);
					Bitmap faceBitmap = BitmapFactory
							.decodeFile(facePath, null);
					if (faceBitmap != null) {
						faceImg.setImageBitmap(faceBitmap);
						SharedPreferencesUtil.putStringValue(
								TakePictureActivity.this,
								StringUtil.bindUid(FACE_PATH), facePath);
						LogUtil.i(TAG, "创建后的新的文件夹路径facePath=" + facePath);
					}

				}
			}

		}

		@Override
		public void handleFail(VolleyError error) {
			hideBaseProgressBar();
		}

	};

	/**
	 * Same flow as faceListener for the card front, reading the idcard1 field and naming the file
	 * <idCard1TS>idCard1.jpg.
	 */
	private VolleyListenerHelper idCard1Listener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			hideBaseProgressBar();
			if (response.isSuccess) {
				String idcard1 = response.data.optString("idcard1");
				if (idcard1 != null) {
					idCard1File = new File(APP_PATH, idCard1TS
							+ "idCard1.jpg");
					FileUtil.createFile(idCard1File);
					String idCard1Path = idCard1File.getPath();
					ImageUtil.base64ToFile(idcard1, idCard1Path);
					Bitmap idcard1Bitmap = BitmapFactory.decodeFile(idCard1Path,
							null);
					if (idcard1Bitmap != null) {
						idCard1Img.setImageBitmap(idcard1Bitmap);
						SharedPreferencesUtil.putStringValue(
								TakePictureActivity.this,
								StringUtil.bindUid(IDCARD1_PATH), idCard1Path);
						LogUtil.i(TAG,
								"创建后的新的文件夹路径idCard1Path=" + idCard1Path);
					}

				}
			}

		}

		@Override
		public void handleFail(VolleyError error) {
			hideBaseProgressBar();
		}

	};

	/**
	 * Same flow as faceListener for the card back, reading the idcard2 field and naming the file
	 * <idCard2TS>idCard2.jpg.
	 */
	private VolleyListenerHelper idCard2Listener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			hideBaseProgressBar();
			if (response.isSuccess) {
				String idcard2 = response.data.optString("idcard2");
				if (idcard2 != null) {
					idCard2File = new File(APP_PATH, idCard2TS
							+ "idCard2.jpg");
					FileUtil.createFile(idCard2File);
					String idCard2Path = idCard2File.getPath();
					ImageUtil.base64ToFile(idcard2, idCard2Path);
					Bitmap idcard2Bitmap = BitmapFactory.decodeFile(idCard2Path,
							null);
					if (idcard2Bitmap != null) {
						idCard2Img.setImageBitmap(idcard2Bitmap);
						SharedPreferencesUtil.putStringValue(
								TakePictureActivity.this,
								StringUtil.bindUid(IDCARD2_PATH), idCard2Path);
						LogUtil.i(TAG,
								"创建后的新的文件夹路径idCard2Path=" + idCard2Path);
					}

				}
			}

		}

		@Override
		public void handleFail(VolleyError error) {
			hideBaseProgressBar();
		}

	};

	/**
	 * FACE, IDCARD_1 and IDCARD_2 serve as startActivityForResult request codes; SAVE and
	 * SAVE_FALSE are msg.arg1 values that handler reads.
	 */
	protected static final int FACE = 1;
	protected static final int IDCARD_1 = 2;
	private static final int IDCARD_2 = 3;
	private static final int SAVE = 4;
	private static final int SAVE_FALSE = 5;

	/**
	 * 活体检测结果在sd卡中的存放目录
	 */
	private String SDCARD_STORAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "liveness" + File.separator;

	/**
	 * Last card-scan result; saveIdcard1 reads its card number for the toast, so it must be set
	 * before that call.
	 */
	private EXIDCardResult capture;

	/**
	 * Validity dates parsed from the card back; save sends them only when both are non-null, which
	 * means after a back scan that was accepted or nearly accepted.
	 */
	private String beginDate;

	private String endDate;

	private ImageView faceImg;
	private ImageView idCard1Img;
	private ImageView idCard2Img;
	private TextView next;
	private TextView save;

	/**
	 * Extra key that tells CaptureActivity whether to scan the front (true) or the back (false).
	 */
	private static final String INTNET_FRONT = "ShouldFront";

	/**
	 * Result of the canApplyV4 check made in onCreate: a success enables save; that one specific
	 * error code disables save and shows the server's message; any other failure leaves the button
	 * as it was.
	 */
	private VolleyListenerHelper checkListener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			if (response.isSuccess) {
				save.setEnabled(true);
			} else {
				if (response.error != null
						&& response.error.equals("E03010008")) {
					save.setEnabled(false);
					Toast.makeText(TakePictureActivity.this, response.msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void handleFail(VolleyError error) {

		}

	}.setToastInfo(false);

	/**
	 * Handles the photo-path response. For each of face, front and back it decides whether a
	 * download is needed and starts a separate single-photo request for each one that is.
	 */
	private VolleyListenerHelper listener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			LogUtil.i(TAG, "照片认证 oriData=" + oriData);
			if (response.isSuccess) {
				overdueTips.setVisibility(View.GONE);
				boolean needFace;
				boolean needIdCard1;
				boolean needIdCard2;
				// These timestamps are also what save sends back, unless a fresh capture has
				// replaced them.
				faceTS = response.data.optString("facePath");
				idCard1TS = response.data.optString("idcard1Path");
				idCard2TS = response.data.optString("idcard2Path");
				// An empty timestamp means the server holds no such photo, so nothing is loaded.
				// Otherwise the stored local path is reused only if it contains the timestamp and
				// still decodes to a bitmap.
				if ("".equals(faceTS)) {
					needFace = false;
				} else {
					String facePathLocal = SharedPreferencesUtil
							.getStringValue(TakePictureActivity.this,
									StringUtil.bindUid(FACE_PATH));
					LogUtil.i(TAG, "facePathLocal=" + facePathLocal);
					LogUtil.i(TAG, "faceTS=" + faceTS);
					if (facePathLocal != null && facePathLocal.length() > 0) {
						// Example: with faceTS "1500" and a stored path ending "/1500face.jpg",
						// the check passes and the file is shown without a network call.
						if (facePathLocal.contains(faceTS)) {
							Bitmap faceBitmap = BitmapFactory.decodeFile(
									facePathLocal, null);
							if (faceBitmap != null) {
								faceImg.setImageBitmap(faceBitmap);
								needFace = false;
							} else {
								needFace = true;

							}
						} else {
							needFace = true;
							// The stored path belongs to an older server photo, so that file is
							// removed before the new one is downloaded.
							FileUtil.deleteFile(facePathLocal);
						}
					} else {
						needFace = true;
					}
				}
				LogUtil.i(TAG, "needFace=" + needFace);

				// Only the face flag is 1, so the response carries just the face image and
				// faceListener handles it.
				if (needFace) {
					HashMap<String, Object> params = Utility
							.getRequestCommonInfoMap();
					params.put("withAvator", 0);
					params.put("withFace", 1);
					params.put("withIdcard1", 0);
					params.put("withIdcard2", 0);
					BaseJsonDao dao = new BaseJsonDao(
							"https://api.lender.example/userproduct/api/3.0.0/user/getUserPhotosV2",
							Request.Method.GET, true, faceListener, params);
					dao.requestDataAsync();
				}

				if ("".equals(idCard1TS)) {
					needIdCard1 = false;
				} else {
					String idCard1PathLocal = SharedPreferencesUtil
							.getStringValue(TakePictureActivity.this,
									StringUtil.bindUid(IDCARD1_PATH));
					LogUtil.i(TAG, "idCard1PathLocal=" + idCard1PathLocal);
					LogUtil.i(TAG, "idCard1TS=" + idCard1TS);

					if (idCard1PathLocal != null
							&& idCard1PathLocal.length() > 0) {
						if (idCard1PathLocal.contains(idCard1TS)) {
							Bitmap idcard1Bitmap = BitmapFactory.decodeFile(
									idCard1PathLocal, null);
							if (idcard1Bitmap != null) {
								idCard1Img.setImageBitmap(idcard1Bitmap);
								needIdCard1 = false;
							} else {
								needIdCard1 = true;

							}
						} else {
							needIdCard1 = true;
							FileUtil.deleteFile(idCard1PathLocal);
						}
					} else {
						needIdCard1 = true;
					}

				}
				LogUtil.i(TAG, "needIdCard1=" + needIdCard1);

				if (needIdCard1) {
					HashMap<String, Object> params = Utility
							.getRequestCommonInfoMap();
					params.put("withAvator", 0);
					params.put("withFace", 0);
					params.put("withIdcard1", 1);
					params.put("withIdcard2", 0);
					BaseJsonDao dao = new BaseJsonDao(
							"https://api.lender.example/userproduct/api/3.0.0/user/getUserPhotosV2",
							Request.Method.GET, true, idCard1Listener, params);
					dao.requestDataAsync();
				}
				if ("".equals(idCard2TS)) {
					needIdCard2 = false;
				} else {
					String idCard2PathLocal = SharedPreferencesUtil
							.getStringValue(TakePictureActivity.this,
									StringUtil.bindUid(IDCARD2_PATH));
					LogUtil.i(TAG, "idCard2PathLocal=" + idCard2PathLocal);
					LogUtil.i(TAG, "idCard2TS=" + idCard2TS);

					if (idCard2PathLocal != null
							&& idCard2PathLocal.length() > 0) {
						if (idCard2PathLocal.contains(idCard2TS)) {
							Bitmap idCard2Bitmap = BitmapFactory.decodeFile(
									idCard2PathLocal, null);
							if (idCard2Bitmap != null) {
								idCard2Img.setImageBitmap(idCard2Bitmap);
								needIdCard2 = false;
							} else {
								needIdCard2 = true;

							}
						} else {
							needIdCard2 = true;
							FileUtil.deleteFile(idCard2PathLocal);
						}
					} else {
						needIdCard2 = true;
					}

				}
				LogUtil.i(TAG, "needIdCard2=" + needIdCard2);

				if (needIdCard2) {
					HashMap<String, Object> params = Utility
							.getRequestCommonInfoMap();
					params.put("withAvator", 0);
					params.put("withFace", 0);
					params.put("withIdcard1", 0);
					params.put("withIdcard2", 1);
					BaseJsonDao dao = new BaseJsonDao(
							"https://api.lender.example/userproduct/api/3.0.0/user/getUserPhotosV2",
							Request.Method.GET, true, idCard2Listener, params);
					dao.requestDataAsync();
				}

			} else {
				// When the path request fails on the server side, the overdue notice follows the
				// launching intent's extra and all three stored paths are blanked, so the next
				// successful load downloads every photo again.
				overdueTips.setVisibility(getIntent().getBooleanExtra(
						OVERDUE_TIPS, false) ? View.VISIBLE : View.GONE);
				SharedPreferencesUtil.putStringValue(TakePictureActivity.this,
						StringUtil.bindUid(FACE_PATH), "");
				SharedPreferencesUtil.putStringValue(TakePictureActivity.this,
						StringUtil.bindUid(IDCARD1_PATH), "");
				SharedPreferencesUtil.putStringValue(TakePictureActivity.this,
						StringUtil.bindUid(IDCARD2_PATH), "");

			}

		}

		@Override
		public void handleFail(VolleyError error) {

		}

	};

	/**
	 * Listener for the user-info refresh made after a successful upload; the activity finishes
	 * only once that refresh succeeds.
	 */
	private VolleyListenerHelper exitListener = new VolleyListenerHelper() {

		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			hideBaseProgressBar();
			finish();

		}

		@Override
		public void handleFail(VolleyError error) {

		}

	};

	/**
	 * Server-side timestamp of each photo; the card timestamps are replaced by the current time
	 * when a new scan is saved.
	 */
	private String faceTS;

	private String idCard1TS;

	private String idCard2TS;

	private TextView overdueTips;

	/**
	 * 1 marks a photo captured and accepted in this session and 0 marks a scan that was tried but
	 * rejected; checkInputValid reads these values.
	 */
	private int faceStatus;

	private int idCard1Status;

	private int idCard2Status;

	/**
	 * initUI must run before bindView because the path listener writes to the views and to
	 * APP_PATH.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_act_auth_takepicture);
		getBaseActivityHelper().init(true, R.string.str_auth_picture, null, -1);
		initUI();
		bindView();
		// Loads the card-recognition dictionary; onDestroy releases it with FinishDict.
		DictManager.InitDict(this);
		HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
		BaseJsonDao dao = new BaseJsonDao(
				"https://api.lender.example/userproduct/api/3.0.0/loan/canApplyV4", Request.Method.GET, true,
				checkListener, params);
		dao.requestDataAsync();

	}

	/**
	 * Same request as bindView but without the face path; the shared listener still treats the
	 * missing facePath as empty, so no face download follows.
	 */
	private void getIdCard() {
		LogUtil.i(TAG, "getIdCard");
		HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
		params.put("withAvatorPath", 0);
		params.put("withFacePath", 0);
		params.put("withIdcard1Path", 1);
		params.put("withIdcard2Path", 1);
		BaseJsonDao dao = new BaseJsonDao(
				"https://api.lender.example/userproduct/api/3.0.0/user/getPersonalPhotoPathV2", Request.Method.GET,
				true, listener, params);
		dao.requestDataAsync();

	}

	/**
	 * Sets up views and picks the button: when user info exists but any of realname, user, address
	 * or qq is missing, "next" is shown so that saving leads on to IdentityInfoActivity;
	 * otherwise, including when there is no user info, "save" is shown.
	 */
	private void initUI() {
		APP_PATH = getApplicationContext().getFilesDir().getAbsolutePath();
		overdueTips = (TextView) findViewById(R.id.overdue_tips);
		faceImg = (ImageView) findViewById(R.id.faceImg);
		idCard1Img = (ImageView) findViewById(R.id.idCard1Img);
		idCard2Img = (ImageView) findViewById(R.id.idCard2Img);
		next = (TextView) findViewById(R.id.next);
		save = (TextView) findViewById(R.id.save);
		faceImg.setOnClickListener(this);
		idCard1Img.setOnClickListener(this);
		idCard2Img.setOnClickListener(this);
		next.setOnClickListener(this);
		save.setOnClickListener(this);
		boolean needNext = false;
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			if (info.getRealname() != null && info.getUser() != null
					&& info.getAddress() != null && info.getQq() != null) {
				needNext = false;
			} else {
				needNext = true;
			}
		}
		if (needNext) {
			next.setVisibility(View.VISIBLE);
			save.setVisibility(View.GONE);
		} else {
			next.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Asks for the timestamp paths of face, front and back (avatar excluded); the response drives
	 * listener.
	 */
	private void bindView() {
		LogUtil.i(TAG, "bindView");
		HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
		params.put("withAvatorPath", 0);
		params.put("withFacePath", 1);
		params.put("withIdcard1Path", 1);
		params.put("withIdcard2Path", 1);
		BaseJsonDao dao = new BaseJsonDao(
				"https://api.lender.example/userproduct/api/3.0.0/user/getPersonalPhotoPathV2", Request.Method.GET,
				true, listener, params);
		dao.requestDataAsync();
	}

	/**
	 * Decides whether save may upload. If there is no user info or photos are not marked complete,
	 * all three photos must be captured, checked in the order face, front, back, and the first one
	 * missing shows its toast. If photos are already complete, capturing any single one is enough.
	 * Example: with complete photos, faceStatus 0, idCard1Status 1 and idCard2Status 0, the result
	 * is true.
	 */
	private boolean checkInputValid() {
		boolean result;
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info == null || info.getPhotoComplete() != 1) {
			if (faceStatus != 1) {
				Toast.makeText(this, R.string.str_input_error_face,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else if (idCard1Status != 1) {
				Toast.makeText(this, R.string.str_input_error_idCard1,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else if (idCard2Status != 1) {
				Toast.makeText(this, R.string.str_input_error_idCard2,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else {
				result = true;
			}
		} else {
			// Fails only when none of the three has been recaptured in this session.
			if (faceStatus != 1 && idCard1Status != 1 && idCard2Status != 1) {
				Toast.makeText(this, R.string.str_input_error_change,
						Toast.LENGTH_SHORT).show();
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Timestamp of a face captured in this session; it is sent in place of the server's faceTS
	 * once set.
	 */
	private String mFaceTS;

	/**
	 * Validates, makes sure all three files exist, builds the form fields and uploads on a worker
	 * thread. A successful upload stores the paths and refreshes user info; a failed one deletes
	 * the local files. needNext also opens IdentityInfoActivity after success.
	 */
	private void save(final boolean needNext) {
		if (checkInputValid()) {
			new SubmitLogDao(this).getSubmitLog(PAGE, "uploadPersonalPhoto");
			// Photos not recaptured keep the file named after their server timestamp, which is the
			// one the listeners download into.
			if (faceFile == null) {
				faceFile = new File(APP_PATH, faceTS + "face.jpg");
				FileUtil.createFile(faceFile);
			}
			if (idCard1File == null) {
				idCard1File = new File(APP_PATH, idCard1TS + "idCard1.jpg");
				FileUtil.createFile(idCard1File);
			}
			if (idCard2File == null) {
				idCard2File = new File(APP_PATH, idCard2TS + "idCard2.jpg");
				FileUtil.createFile(idCard2File);
			}
			final HashMap<String, Object> params = Utility
					.getRequestCommonInfoMap();
			LogUtil.i(TAG, "mFaceTS=" + mFaceTS + ",faceTS=" + faceTS);
			// Falls back to the server timestamp when no face was captured in this session.
			if (mFaceTS == null) {
				mFaceTS = faceTS;
			}
			params.put("facePath", mFaceTS);
			params.put("idcard1Path", idCard1TS);
			params.put("idcard2Path", idCard2TS);
			LogUtil.i(TAG, "上传的timeStamp mFaceTS=" + mFaceTS + ",idCard1TS="
					+ idCard1TS + ",idCard2TS=" + idCard2TS);

			if (beginDate != null && endDate != null) {
				params.put("beginDate", beginDate);
				params.put("endDate", endDate);
			}

			LogUtil.i(TAG, "params=" + params);
			// Part names used in the multipart upload.
			final Map<String, File> files = new HashMap<String, File>();
			files.put("face", faceFile);
			files.put("idCard1", idCard1File);
			files.put("idCard2", idCard2File);

			showBaseProgressBar();
			// ImageUtil.post is called off the main thread; the result toasts go through handler
			// so that they show on the UI thread.
			new Thread() {
				public void run() {

					int code = ImageUtil.post(
							"https://api.lender.example/userproduct/api/3.0.0/user/uploadPersonalPhoto",
							params, files);
					LogUtil.i(TAG, "code=" + code);
					// On HTTP 200 the current file paths become the cached paths, so the next
					// visit's timestamp check can reuse them.
					if (code == 200) {

						SharedPreferencesUtil.putStringValue(
								TakePictureActivity.this,
								StringUtil.bindUid(FACE_PATH),
								faceFile.getPath());
						SharedPreferencesUtil.putStringValue(
								TakePictureActivity.this,
								StringUtil.bindUid(IDCARD1_PATH),
								idCard1File.getPath());
						SharedPreferencesUtil.putStringValue(
								TakePictureActivity.this,
								StringUtil.bindUid(IDCARD2_PATH),
								idCard2File.getPath());
						setResult(RESULT_OK);
						hideBaseProgressBar();
						// exitListener finishes the activity when this refresh succeeds.
						GetSomeUserInfoDao dao = new GetSomeUserInfoDao(
								exitListener);
						dao.getUserInfo("withCreditAmount");
						Message msg = new Message();
						msg.arg1 = SAVE;
						handler.sendMessage(msg);
						// When needNext is set, the next page is started right after the upload
						// succeeds.
						if (needNext) {
							Intent intent = new Intent(
									TakePictureActivity.this,
									IdentityInfoActivity.class);
							intent.putExtra("needNext", true);
							startActivity(intent);
						}
					} else {
						hideBaseProgressBar();
						// Deletes all three files, including cached downloads; their stored paths
						// then fail to decode on the next visit, so listener downloads them again.
						Iterator<Map.Entry<String, File>> iter = files
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, File> file = iter.next();
							file.getValue().delete();
						}

						Message msg = new Message();
						msg.arg1 = SAVE_FALSE;
						handler.sendMessage(msg);
					}
				}
			}.start();

		}
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs there; it shows save
	 * success, or a no-network or server-error message for a failed upload.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case SAVE:
				Toast.makeText(TakePictureActivity.this, R.string.str_save_ok,
						Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				break;
			case SAVE_FALSE:
				// A network type name of "UNKNOW" is taken to mean no connection.
				boolean noNet = NetworkUtil.getNetworkTypeName().equals(
						"UNKNOW");
				Toast.makeText(
						AppContext.getContext(),
						AppContext
								.getContext()
								.getString(
										noNet ? R.string.str_no_net
												: R.string.str_server_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.save:
			LogUtil.i(TAG, "save");
			// 上传图片
			save(false);
			break;
		case R.id.next:
			LogUtil.i(TAG, "next");
			// 上传图片
			save(true);
			break;
		// Front and back scans both launch CaptureActivity and differ only in the INTNET_FRONT
		// flag and the request code, which onActivityResult dispatches on.
		case R.id.idCard1Img:
			new ButtonLogDao(this).getButtonLog(PAGE, "idcardFront");
			hardwareSupportCheck();
			Intent intnetFront = new Intent(this, CaptureActivity.class);
			intnetFront.putExtra(INTNET_FRONT, true);
			startActivityForResult(intnetFront, IDCARD_1);
			break;
		case R.id.idCard2Img:
			new ButtonLogDao(this).getButtonLog(PAGE, "idcardBack");
			hardwareSupportCheck();
			Intent intnetBack = new Intent(this, CaptureActivity.class);

			intnetBack.putExtra(INTNET_FRONT, false);
			startActivityForResult(intnetBack, IDCARD_2);
			break;
		case R.id.faceImg:
			LogUtil.i(TAG, "faceImg");
			new ButtonLogDao(this).getButtonLog(PAGE, "takephoto");
			// The liveness result directory is created if absent and then emptied, so that files
			// left from an earlier run are removed before a new one starts.
			File sdcardFile = new File(SDCARD_STORAGE_PATH);
			// 如果目录不存在就重新创建
			if (!sdcardFile.exists()) {
				sdcardFile.mkdirs();
			}
			// Detection starts only when the camera permission is held; otherwise the permission
			// request's callback starts it.
			deleteFiles(SDCARD_STORAGE_PATH);
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// 申请相机权限
				ActivityCompat
						.requestPermissions(this,
								new String[] { Manifest.permission.CAMERA },
								PERMISSION_REQUEST_CAMERA);
				LogUtil.i(TAG, "相机权限-关");
			} else { // 开启活体检测

				LogUtil.i(TAG, "相机权限-开");
				startLivenessDetect();

			}
			break;
		default:

			break;
		}

	}

	/**
	 * Builds the liveness intent with three distinct random motions out of four and a single-image
	 * result type, stored under SDCARD_STORAGE_PATH; the result comes back to onActivityResult as
	 * FACE.
	 */
	private void startLivenessDetect() {
		try {
			Bundle bundle = new Bundle();
			StringBuilder sBuilder = new StringBuilder();
			String[] action = { "BLINK", "MOUTH", "NOD", "YAW" };
			// 随机3个动作来验证
			Set<Integer> set = new HashSet<Integer>();
			// Draws indexes until three distinct ones are held; repeated draws are dropped by the
			// set. Example: draws 2, 0, 2, 3 leave {0, 2, 3}, i.e. BLINK, NOD and YAW.
			int num = 0;
			do {
				num = new Random().nextInt(action.length);
				set.add(num);
				LogUtil.i(TAG, "num=" + num);
			} while (set.size() != 3);
			// The sequence follows the set's iteration order, not the draw order, and each name is
			// followed by a space.
			Iterator<Integer> iterator = set.iterator();
			while (iterator.hasNext()) {
				sBuilder.append(action[iterator.next()] + " ");
			}
			LogUtil.i(TAG, "sBuilder=" + sBuilder);

			bundle.putString("outType", "singleImg"); // 结果类型
			bundle.putString("com.sensetime.liveness.motionSequence",
					sBuilder.toString()); // 设置传入动作序列
			bundle.putBoolean("soundNotice", true); // 设置有声音提示
			bundle.putString("complexity", "easy");
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, LivenessActivity.class);
			intent.putExtra(LivenessActivity.EXTRA_RESULT_PATH,
					SDCARD_STORAGE_PATH);
			intent.putExtra(LivenessActivity.SEQUENCE_JSON,
					bundle.getString("sequence_json"));
			intent.putExtra("soundNotice",
					bundle.getBoolean("soundNotice"));
			intent.putExtras(bundle);
			startActivityForResult(intent, FACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the camera permission request made from the face click: if granted, detection
	 * starts; otherwise a toast asks the user to enable the camera in settings.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == PERMISSION_REQUEST_CAMERA) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 启动活体检测
				startLivenessDetect();
			} else {
				Toast.makeText(this, "请去设置打开相机权限,否则不能启动活体检测.",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * 删除目录下的所有文件
	 */
	public static void deleteFiles(String path) {

		// Deletes only the regular files directly in the directory; subdirectories and their
		// contents are left alone, and a missing or non-directory path does nothing.
		File appDir = new File(path);
		if (appDir != null && appDir.exists() && appDir.isDirectory()
				&& appDir.listFiles() != null) {
			File files[] = appDir.listFiles();
			for (File delFile : files) {
				if (delFile.isFile()) {
					delFile.delete();
				}
			}
		}
	}

	/**
	 * Probes for a usable camera by opening and releasing one; it returns false if open throws
	 * RuntimeException or returns null.
	 */
	public static boolean hardwareSupportCheck() {
		// 判断设备是否支持相机
		Camera c = null;
		boolean ret = true;
		try {
			c = Camera.open();
		} catch (RuntimeException e) {
			ret = false;
		}
		if (c == null) {
			ret = false;
		} else if (ret) {
			c.release();
		}
		return ret;
	}

	/**
	 * Dispatches each returned capture by request code and updates the matching file, preview and
	 * status flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		LogUtil.i(TAG, "onActivityResult");
		switch (requestCode) {
		case FACE:
			LogUtil.i(TAG, "----------------");
			if (data != null) {
				// Runs once, so only the first image ("image0") from the liveness result is read.
				for (int i = 0; i < 1; ++i) {
					data.getIntExtra("motion" + i, -1);
					byte[] faceData = data.getByteArrayExtra("image" + i);
					long time = System.currentTimeMillis();
					// The current time becomes the face timestamp and file name, replacing the
					// server value for the next upload.
					mFaceTS = String.valueOf(time);
					LogUtil.i(TAG, "mFaceTS=" + mFaceTS);
					LogUtil.i(TAG, "faceData=" + faceData);
					LogUtil.i(TAG, "faceData.length=" + faceData.length);
					faceFile = ImageUtil.byte2File(faceData, new File(APP_PATH,
							mFaceTS + "face.jpg").getPath());
					faceImg.setImageBitmap(BitmapFactory.decodeByteArray(
							faceData, 0, faceData.length));
					faceStatus = 1;
				}
				Toast.makeText(this, "活体检测成功", Toast.LENGTH_SHORT).show();
			}
			break;
		case IDCARD_1:
			LogUtil.i(TAG, "======================识别成功");
			// Only this result code carries a scan; the status is reset to 0 first, so a rejected
			// rescan also cancels an earlier accepted front.
			if (resultCode == CaptureActivity.REQUEST_DATA_ENTRY) {
				idCard1Status = 0;

				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						capture = extras
								.getParcelable("exocr.idcard.scanResult");
						if (capture != null) {
							int type = capture.type;
							// 正面
							if (type == 1) {

								// The scanned household address is written to user info and stored
								// whether or not the rest of the check passes.
								UserInfo info = UserInfoManager.getInstance()
										.getUserInfo();
								if (info == null) {
									info = new UserInfo();
								}
								HouseholdAddress householdAddress = info
										.getHouseholdAddress();
								if (householdAddress == null) {
									householdAddress = new HouseholdAddress();
								}
								householdAddress.address = capture.address;
								LogUtil.i(TAG, "capture.address="
										+ capture.address);
								info.setHouseholdAddress(householdAddress);
								UserInfo
										.saveValue2DB(householdAddress);

								Realname realname = info.getRealname();
								if (realname == null) {
									realname = new Realname();
								}
								// If profile data is incomplete, the scanned number and name
								// become the user's realname. If it is complete, the scan must
								// carry the same card number that is already stored.
								if (!isIdInfoFilled()) {
									realname.cardId = capture.cardnum;
									realname.realname = capture.name;

									LogUtil.i(TAG, "1=" + realname.cardId
											+ "2=" + realname.realname);
									info.setRealname(realname);
									UserInfo.saveValue2DB(realname);

									saveIdcard1();

								} else {
									if (capture.cardnum
											.equals(realname.cardId)) {
										saveIdcard1();
									} else {
										Toast.makeText(this,
												"与个人信息的身份证号码不匹配",
												Toast.LENGTH_SHORT).show();
									}
								}
							}

						}
					}
				} else {
					Toast.makeText(this, "请在设置中检查拍照权限是否开启",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case IDCARD_2:
			// Unlike the front, the back's status is reset only when result data is present, and a
			// scan of type 1 (front) is ignored here.
			if (data != null) {
				idCard2Status = 0;
				if (resultCode == CaptureActivity.REQUEST_DATA_ENTRY) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						capture = extras
								.getParcelable("exocr.idcard.scanResult");
						if (capture != null) {
							int type = capture.type;
							if (type != 1) {

								String office = capture.office;
								String validdate = capture.validdate;
								LogUtil.i(TAG, "validdate=" + validdate
										+ ",office=" + office);

								// A long-term card keeps the first 8 characters as the begin date,
								// and the end date is stored as the long-term marker text.
								if (office != null && validdate != null
										&& validdate.contains("长期")) {
									beginDate = validdate.substring(0, 8);
									endDate = "长期";

									saveIdcard2();
								} else {
									// Example: "20150101-20350101" has length 17, so beginDate is
									// "20150101" and substring(9) gives endDate "20350101", both 8
									// characters long.
									if (office != null && validdate != null
											&& validdate.length() == 17) {
										beginDate = validdate.substring(0, 8);
										endDate = validdate.substring(9);
										if (beginDate.length() == endDate
												.length()
												&& endDate.length() == 8) {
											// 有效期截止时间戳
											long validDate = 0;
											// The end date is parsed as yyyyMMdd at local
											// midnight; if parsing fails validDate stays 0, the
											// margin is negative and the card is refused.
											SimpleDateFormat ss = new SimpleDateFormat(
													"yyyyMMdd");
											try {
												validDate = ss.parse(endDate)
														.getTime();
											} catch (ParseException e) {
												e.printStackTrace();
											}

											// 系统当前时间戳
											long time = System
													.currentTimeMillis();

											// 距离过期需超过10天
											if (validDate - time > 10 * 24 * 60 * 60 * 1000l) {
												saveIdcard2();
											} else {
												Toast.makeText(
														this,
														"您的身份证即将过期，请使用有效身份证",
														Toast.LENGTH_SHORT)
														.show();
											}

										} else {
											Toast.makeText(this,
													"您的照片信息不正确，请重新识别",
													Toast.LENGTH_SHORT).show();
										}

									} else {
										Toast.makeText(this,
												"您的照片信息不正确，请重新识别",
												Toast.LENGTH_SHORT).show();
									}

								}

							}

						}
					}
				}

			} else {
				Toast.makeText(this, "请在设置中检查拍照权限是否开启",
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * True only when user info exists with realname, user, address and qq all set; it is the
	 * inverse of initUI's needNext except that null info gives false here.
	 */
	private boolean isIdInfoFilled() {
		boolean result;
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info == null
				|| (info.getRealname() == null || info.getUser() == null
						|| info.getAddress() == null || info.getQq() == null)) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Accepts a front scan: it marks the status, shows the card number, writes the scanner's full
	 * front bitmap to a new timestamp-named file, and passes that file to ImageUtil.zipImage.
	 */
	private void saveIdcard1() {
		idCard1Status = 1;
		Toast.makeText(this, capture.cardnum, Toast.LENGTH_SHORT).show();
		long time = System.currentTimeMillis();
		idCard1TS = String.valueOf(time);
		File file1 = new File(APP_PATH, idCard1TS + "idCard1.jpg");
		FileUtil.createFile(file1);
		saveJpeg(CaptureActivity.IDCardFrontFullImage, file1.getPath());
		ImageUtil.zipImage(file1.getPath());
		idCard1File = file1;
		idCard1Img.setScaleType(ImageView.ScaleType.FIT_XY);
		idCard1Img.setImageBitmap(CaptureActivity.IDCardFrontFullImage);
	}

	/**
	 * Accepts a back scan in the same way using the scanner's full back bitmap; the new idCard2TS
	 * is what save sends.
	 */
	private void saveIdcard2() {
		long time = System.currentTimeMillis();

		idCard2Status = 1;
		idCard2TS = String.valueOf(time);
		File file2 = new File(APP_PATH, idCard2TS + "idCard2.jpg");
		FileUtil.createFile(file2);
		saveJpeg(CaptureActivity.IDCardBackFullImage, file2.getPath());
		ImageUtil.zipImage(file2.getPath());
		idCard2File = file2;
		idCard2Img.setScaleType(ImageView.ScaleType.FIT_XY);
		idCard2Img.setImageBitmap(CaptureActivity.IDCardBackFullImage);
	}

	/**
	 * Shows a non-dismissable dialog whose scan button starts the front or back capture, with the
	 * same logging and request codes as onClick, and then closes the dialog; nothing is shown if
	 * the activity is finishing.
	 */
	private void creatWithCoverDialog(final boolean isFront) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.lay_dialog_withcover, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setView(view);
		if (!isFinishing()) {
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);

			view.findViewById(R.id.scan).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isFront) {
								new ButtonLogDao(TakePictureActivity.this)
										.getButtonLog(PAGE, "idcardFront");
								hardwareSupportCheck();
								Intent scanIntent = new Intent(
										TakePictureActivity.this,
										CaptureActivity.class);
								scanIntent.putExtra(INTNET_FRONT, true);
								startActivityForResult(scanIntent, IDCARD_1);
								dialog.dismiss();
							} else {
								new ButtonLogDao(TakePictureActivity.this)
										.getButtonLog(PAGE, "idcardBack");
								hardwareSupportCheck();
								Intent scanIntent = new Intent(
										TakePictureActivity.this,
										CaptureActivity.class);
								scanIntent.putExtra(INTNET_FRONT, false);
								startActivityForResult(scanIntent, IDCARD_2);
								dialog.dismiss();
							}

						}

					});

		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100; failures are only printed.
	 */
	private void saveJpeg(Bitmap bm, String path) {
		try {
			FileOutputStream fout = new FileOutputStream(path);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An enter-page log is sent on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new EnterUILogDao(this).getEnterUILog(PAGE);
	}

	/**
	 * The exit-page log is sent on every finish, including the one after a successful save.
	 */
	@Override
	public void finish() {
		super.finish();
		new ExitUILogDao(this).getExitUILog(PAGE);
	}

	/**
	 * Releases the dictionary loaded in onCreate.
	 */
	@Override
	protected void onDestroy() {
		DictManager.FinishDict();
		super.onDestroy();
	}

}
