/*
 * Collects and submits the user's identity details: real name, ID number, household and live
 * addresses, school, education, marital status and QQ. onCreate finds the views, fills them from
 * the cached config and user info, and sends an eligibility request whose reply can disable the
 * buttons. Save and next both run save(), which validates, posts every field and, on success,
 * refreshes the user info and mirrors the values into the local cache through saveData(). The two
 * address id arrays are shared by bindView, the address dialogs, save() and saveData(), and the
 * picker listeners only change the shown text.
 */
package cn.evralin.wugb.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.account.userinfo.UserInfo;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetUserInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.network.dao.log.EnterUILogDao;
import cn.evralin.wugb.network.dao.log.ExitUILogDao;
import cn.evralin.wugb.network.dao.log.SubmitLogDao;
import cn.evralin.wugb.utils.ClearEditTextUtil;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.config.Area;
import cn.evralin.wugb.vo.config.EduDegree;
import cn.evralin.wugb.vo.config.MarryStatus;
import cn.evralin.wugb.vo.config.SelectableItem;
import cn.evralin.wugb.vo.profile.Address;
import cn.evralin.wugb.vo.profile.HouseholdAddress;
import cn.evralin.wugb.vo.profile.Qq;
import cn.evralin.wugb.vo.profile.Realname;
import cn.evralin.wugb.vo.profile.User;
import cn.evralin.wugb.widget.CustomItemPicker;
import cn.evralin.wugb.widget.WheelView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 认证信息
 */
public class IdentityInfoActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = IdentityInfoActivity.class.getSimpleName();
	/**
	 * Screen key passed to every log DAO, ClearEditTextUtil call and picker dialog here, so they
	 * all report under one page name.
	 */
	private final static String PAGE = "IdentityInfo";

	private EditText name, idCard, homeAddressDetail, school, QQ;
	private TextView liveAddress, education, marriage;
	private TextView homeAddress;
	private TextView save, next;
	private EditText liveAddressDetail;
	private EduDegree eduDegree;
	private MarryStatus marryStatus;
	private Area area;
	private User user;
	private Address address;
	private HouseholdAddress householdAddress;
	private Realname realname;
	private Qq qq;
	/**
	 * Province, city and district ids, in that order; filled with defaults by initIndex,
	 * overwritten from the cached address and sent as-is by save().
	 */
	private int[] liveAddressSelectedids = new int[3];
	private int[] homeAddressSelectedids = new int[3];
	/**
	 * Hint next to the ID number, shown by IdCardLengthWatcher while the length is wrong.
	 */
	private TextView identify_num_tips;

	/**
	 * VolleyListener
	 */
	private VolleyListenerHelper checkListener = new VolleyListenerHelper() {
		// Success enables saving. Of the error codes, only E03010008 disables saving and going on
		// and shows the server message; any other error leaves the buttons as they were.
		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			// Saving is enabled only on a successful reply; the initial enabled state comes from
			// the layout.
			if (response.isSuccess) {
				save.setEnabled(true);
			} else {
				// Checking error for null first keeps equals from being called on a reply without
				// an error code.
				if ((response.error != null) && response.error.equals("E03010008")) {
					save.setEnabled(false);
					next.setEnabled(false);
					Toast.makeText(IdentityInfoActivity.this, response.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void handleFail(VolleyError error) {

		}
	}.setToastInfo(false);

	/**
	 * Unmasked name and ID number from the cache, kept only while the fields show masked forms, so
	 * save() and saveData() send these instead of the field text whenever they are non-null.
	 */
	private String cardId = null;
	private String cardName = null;
	/**
	 * School name from the cached user, copied into the school field by bindView.
	 */
	private String eduSchool = null;
	/**
	 * QQ account from the cache; a null account shows as an empty field.
	 */
	private String account = null;
	/**
	 * Used when the page is part of the sign-up flow: on success the cache is updated and the
	 * contact page opens; on rejection the server message is shown and the page stays open.
	 */
	private VolleyListenerHelper nextListener = new VolleyListenerHelper() {
		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			hideBaseProgressBar();
			if (response.isSuccess) {
				Toast.makeText(AppContext.getContext(), R.string.str_save_ok, Toast.LENGTH_SHORT).show();
				// Asks the server for the user info again; saveData() below also writes the
				// submitted values into the local cache.
				new GetUserInfoDao(null).getUserInfo();

				saveData();

				Intent jump = new Intent(IdentityInfoActivity.this, ContactInfoActivity.class);
				// Tells the contact page that it is also part of the flow.
				jump.putExtra("needNext", true);
				startActivity(jump);
				// finish() is overridden below, so leaving here also sends the exit log.
				finish();
			} else {
				Toast.makeText(IdentityInfoActivity.this, response.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void handleFail(VolleyError error) {
			hideBaseProgressBar();
			Toast.makeText(IdentityInfoActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
		}
	}.setToastInfo(false);
	/**
	 * VolleyListener
	 */
	private VolleyListenerHelper listener = new VolleyListenerHelper() {
		@Override
		public void handleSuccess(JSONObject oriData, ServerResponse response) {
			hideBaseProgressBar();
			if (response.isSuccess) {
				Toast.makeText(AppContext.getContext(), R.string.str_save_ok, Toast.LENGTH_SHORT).show();
				new GetUserInfoDao(null).getUserInfo();

				saveData();

				// RESULT_OK lets the calling screen know the identity data was saved.
				IdentityInfoActivity.this.setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void handleFail(VolleyError error) {
			hideBaseProgressBar();
			Toast.makeText(IdentityInfoActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_act_auth_identity);

		getBaseActivityHelper().init(true, R.string.str_auth_id, null, -1);
		
		// initUI must come first: bindView and the ClearEditTextUtil calls below use the view
		// fields it assigns.
		initUI();
		bindView();

		// Each field is paired with the parameter name save() sends it under.
		ClearEditTextUtil.ClearEditText(PAGE, "eduSchool", this, school);
		ClearEditTextUtil.ClearEditText(PAGE, "qq", this, QQ);
		ClearEditTextUtil.ClearEditText(PAGE, "realname", this, name);
		ClearEditTextUtil.ClearEditText(PAGE, "cardId", this, idCard);
		ClearEditTextUtil.ClearEditText(PAGE, "address.address", this, liveAddressDetail);
		ClearEditTextUtil.ClearEditText(PAGE, "householdAddress.address", this, homeAddressDetail);
		
		
		// Runs on every open; checkListener may disable both buttons if the server reports
		// E03010008.
		HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
		BaseJsonDao dao = new BaseJsonDao("https://api.lender.example/userproduct/api/3.0.0/loan/canApplyV4", Request.Method.GET,
				true, checkListener, params, null);
		dao.requestDataAsync();
	}

	public void initUI() {
		name = (EditText) findViewById(R.id.name);
		idCard = (EditText) findViewById(R.id.id_card_num);
		// Watches the ID number so the length hint follows each edit.
		idCard.addTextChangedListener(new IdCardLengthWatcher());
		
		identify_num_tips = (TextView) findViewById(R.id.identify_num_tips);
		education = (TextView) findViewById(R.id.education);
		education.setOnClickListener(this);
		marriage = (TextView) findViewById(R.id.marriage);
		marriage.setOnClickListener(this);
		homeAddress = (TextView) findViewById(R.id.home_address);
		homeAddress.setOnClickListener(this);
		homeAddressDetail = (EditText) findViewById(R.id.home_address_detail);
		homeAddressDetail.clearFocus();
		liveAddress = (TextView) findViewById(R.id.live_address);
		liveAddress.setOnClickListener(this);
		liveAddressDetail = (EditText) findViewById(R.id.live_address_detail);
		liveAddressDetail.clearFocus();
		school = (EditText) findViewById(R.id.school);
		QQ = (EditText) findViewById(R.id.QQ);

		next = (TextView) findViewById(R.id.next);
		save = (TextView) findViewById(R.id.save);

		// Without any contacts yet, the flow continues to the contact page
		boolean needNext = false;
		// With no cached user info needNext stays false, so only the save button is shown.
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			if ((info.getContact() == null) || (info.getContact().size() <= 0)) {
				needNext = true;
			} else {
				needNext = false;
			}
		}

		// Exactly one of next and save is visible, which decides whether save() goes on to the
		// contact page or returns a result.
		if (needNext) {
			next.setVisibility(View.VISIBLE);
			save.setVisibility(View.GONE);

		} else {
			next.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
		}

	}

	public void bindView() {
		// Without config info eduDegree, marryStatus and area stay null, so onClick opens no
		// picker and save() omits eduDegree and marryStatus.
		ConfigInfo configInfo = ConfigInfoManager.getInstance().getConfigInfo();
		LogUtil.i(TAG, "configInfo=" + configInfo);
		if (configInfo != null) {
			eduDegree = configInfo.getEduDegree();
			marryStatus = configInfo.getMarryStatus();
			area = configInfo.getArea();

			// Defaults are set first; cached addresses below replace them.
			CustomItemPicker.initIndex(area, homeAddressSelectedids);
			CustomItemPicker.initIndex(area, liveAddressSelectedids);
		}

		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			address = info.getAddress();
			householdAddress = info.getHouseholdAddress();

			if (householdAddress != null) {
				// Copied in the same province, city, district order that save() sends.
				homeAddressSelectedids[0] = householdAddress.province;
				homeAddressSelectedids[1] = householdAddress.city;
				homeAddressSelectedids[2] = householdAddress.district;

				if (householdAddress != null) {
					homeAddress.setText(CustomItemPicker.getAddressForShow(area, homeAddressSelectedids));
				}
				
				homeAddressDetail.setText(householdAddress.address);
			}

			realname = info.getRealname();
			if (realname != null) {
				// With every identity part cached, the fields show masked forms and are locked;
				// the unmasked values go into cardId and cardName so save() still sends the real
				// ones.
				if (isIdInfoFilled()) {
					name.setText(StringUtil.formatNameForShow(realname.realname));
					idCard.setText(StringUtil.formatIdCardForShow(realname.cardId));
					name.setEnabled(false);
					idCard.setEnabled(false);
					cardId = realname.cardId;
					cardName = realname.realname;
				} else {
					// Editable and unmasked here, and cardId/cardName stay null, so whatever the
					// user types is sent.
					name.setText(realname.realname);
					idCard.setText(realname.cardId);
					name.setEnabled(true);
					idCard.setEnabled(true);
				}
			}

			user = info.getUser();
			if (user != null) {
				if (user.eduSchool != null) {
					eduSchool = user.eduSchool;
					school.setText(eduSchool);
				} else {
					school.setText("");
				}

				if (eduDegree != null) {
					// Looks up the name for the stored id; if the lookup yields the placeholder
					// text, the layout's own text is kept.
					String educationText = SelectableItem.getItemNameFromId(eduDegree.data, user.eduDegree);
					if (!educationText.equals("请选择")) {
						education.setText(educationText);
					}
				}

				if (marryStatus != null) {
					String marriageText = SelectableItem.getItemNameFromId(marryStatus.data, user.marryStatus);
					if (!marriageText.equals("请选择")) {
						marriage.setText(marriageText);
					}
				}
			}

			if (address != null) {
				liveAddressSelectedids[0] = address.province;
				liveAddressSelectedids[1] = address.city;
				liveAddressSelectedids[2] = address.district;

				if (address != null) {
					liveAddress.setText(CustomItemPicker.getAddressForShow(area, liveAddressSelectedids));
				}
				liveAddressDetail.setText(address.address);
			}

			qq = info.getQq();
			if (qq != null) {
				account = qq.account;
				QQ.setText((account == null) ? "" : account);
			}
		}
	}

	/**
	 * True only when realname, user, address and qq are all cached; for example, a cached realname
	 * with no qq gives false and leaves the name and ID fields editable.
	 */
	private boolean isIdInfoFilled() {
		boolean result = false;
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			if ((info.getRealname() == null) || (info.getUser() == null) || (info.getAddress() == null)
					|| (info.getQq() == null)) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// Address views are matched by id, the two menus by reference; each picker opens only when
		// its config data is loaded.
		if (v.getId() == R.id.home_address) {
			if (area != null) {
				CustomItemPicker.createAddressDialog(PAGE, "householdAddress.pcd", this, area, homeAddressSelectedids, homeListener);
			}
		} else if (v == education) {
			if ((eduDegree != null) && (eduDegree.data != null)) {
				// The current text is turned back into an id so the menu opens on the value
				// already shown.
				int selectedId = SelectableItem.getItemIdFromString(eduDegree.data, education.getText().toString());
				CustomItemPicker.createCustomMenuDialog(PAGE, "eduDegree", this, eduDegree.data, selectedId, educationListener);
			}
		} else if (v == marriage) {
			if ((marryStatus != null) && (marryStatus.data != null)) {
				int selectedId = SelectableItem.getItemIdFromString(marryStatus.data, marriage.getText().toString());
				CustomItemPicker.createCustomMenuDialog(PAGE, "marryStatus", this, marryStatus.data, selectedId, marriageListener);
			}
		} else if (v.getId() == R.id.live_address) {
			if (area != null) {
				CustomItemPicker.createAddressDialog(PAGE, "address.pcd", this, area, liveAddressSelectedids, liveListener);
			}
		}
	}

	/**
	 * Saves and returns to the caller.
	 */
	public void onSave(View view) {
		save(false);
	}

	/**
	 * Saves and continues to the contact page.
	 */
	public void onNext(View view) {
		save(true);
	}

	/**
	 * Nothing is sent unless every field passes checkInputValid; the progress bar shown after
	 * queuing the request is hidden by either listener.
	 */
	private void save(boolean needNext) {
		if (checkInputValid()) {
			new SubmitLogDao(this).getSubmitLog(PAGE, "saveIdentityAllV2");
			
			HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
			// The typed text is sent unless the fields are masked and locked.
			params.put("realname", (cardName == null) ? name.getText().toString() : cardName);
			params.put("cardId", (cardId == null) ? idCard.getText().toString() : cardId);

			// Ids go out straight from the array, whether they came from the cache, the defaults
			// or the dialog.
			params.put("householdAddress.province", homeAddressSelectedids[0]);
			params.put("householdAddress.city", homeAddressSelectedids[1]);
			params.put("householdAddress.district", homeAddressSelectedids[2]);
			params.put("householdAddress.address", homeAddressDetail.getText().toString());

			params.put("eduSchool", school.getText().toString());
			// Without education config the eduDegree parameter is left out entirely.
			if (eduDegree != null) {
				params.put("eduDegree", SelectableItem.getItemIdFromString(eduDegree.data, education.getText().toString()));
			}
			if (marryStatus != null) {
				params.put("marryStatus", SelectableItem.getItemIdFromString(marryStatus.data, marriage.getText().toString()));
			}

			params.put("address.province", liveAddressSelectedids[0]);
			params.put("address.city", liveAddressSelectedids[1]);
			params.put("address.district", liveAddressSelectedids[2]);
			params.put("address.address", liveAddressDetail.getText().toString());

			params.put("qq", QQ.getText().toString());

			if (needNext) {
				BaseJsonDao dao = new BaseJsonDao("https://api.lender.example/userproduct/api/3.0.0/user/saveIdentityAllV2", Request.Method.POST,
						true, nextListener, params, null);
				dao.requestDataAsync();
			} else {
				BaseJsonDao dao = new BaseJsonDao("https://api.lender.example/userproduct/api/3.0.0/user/saveIdentityAllV2", Request.Method.POST,
						true, listener, params, null);
				dao.requestDataAsync();
			}

			showBaseProgressBar();
		}
	}

	/**
	 * Checks run in screen order, and only the first failure is toasted. Name and ID pass if
	 * either the field text or the cached unmasked value matches, so locked masked fields still
	 * validate through cardName and cardId.
	 */
	private boolean checkInputValid() {
		boolean result = true;
		if (!StringUtil.isMatchIdCardName(name.getText().toString()) && !StringUtil.isMatchIdCardName(cardName)) {
			Toast.makeText(this, R.string.str_input_error_idcardname, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StringUtil.isMatchIdCard(idCard.getText().toString()) && !StringUtil.isMatchIdCard(cardId)) {
			Toast.makeText(this, R.string.str_input_error_idcard, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StringUtil.isMatchSelectableItem(homeAddress.getText().toString())) {
			Toast.makeText(this, R.string.str_input_error_home_location, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StringUtil.isMatchAddress(homeAddressDetail.getText().toString())) {
			Toast.makeText(this, R.string.str_input_error_home_address, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StringUtil.isMatchSchool(school.getText().toString())) {
			Toast.makeText(this, R.string.str_input_error_school, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StringUtil.isMatchSelectableItem(education.getText().toString())) {
			Toast.makeText(this, R.string.str_input_error_education, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StringUtil.isMatchSelectableItem(marriage.getText().toString())) {
			Toast.makeText(this, R.string.str_input_error_marriage, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StringUtil.isMatchSelectableItem(liveAddress.getText().toString())) {
			Toast.makeText(this, R.string.str_input_error_live_location, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StringUtil.isMatchAddress(liveAddressDetail.getText().toString())) {
			Toast.makeText(this, R.string.str_input_error_live_address, Toast.LENGTH_SHORT).show();
			result = false;
		} else if (!StringUtil.isMatchQQ(QQ.getText().toString())) {
			Toast.makeText(this, R.string.str_input_error_qq, Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	/**
	 * Mirrors the submitted parameters into the in-memory user info and the database, creating
	 * each part that was missing; with no cached user info nothing is written.
	 */
	private void saveData() {
		UserInfo info = UserInfoManager.getInstance().getUserInfo();
		if (info != null) {
			User user = info.getUser();
			if (user == null) {
				user = new User();
			}

			if (eduDegree != null) {
				// The id is derived from the shown text, the same way save() derives it, so cache
				// and server get the same value.
				user.eduDegree = SelectableItem.getItemIdFromString(eduDegree.data, education.getText().toString());
			}
			if (marryStatus != null) {
				user.marryStatus = SelectableItem.getItemIdFromString(marryStatus.data, marriage.getText().toString());
			}

			user.eduSchool = school.getText().toString();

			info.setUser(user);
			UserInfo.saveValue2DB(user);

			Realname realname = info.getRealname();
			if (realname == null) {
				realname = new Realname();
			}

			realname.status = 1;
			// Prefers the unmasked cached values so the masked display text is never stored.
			realname.realname = (cardName == null) ? name.getText().toString() : cardName;
			realname.cardId = (cardId == null) ? idCard.getText().toString() : cardId;

			info.setRealname(realname);
			UserInfo.saveValue2DB(realname);

			HouseholdAddress householdAddress = info.getHouseholdAddress();
			if (householdAddress == null) {
				householdAddress = new HouseholdAddress();
			}

			// The same array values that save() sent.
			householdAddress.province = homeAddressSelectedids[0];
			householdAddress.city = homeAddressSelectedids[1];
			householdAddress.district = homeAddressSelectedids[2];

			householdAddress.address = homeAddressDetail.getText().toString();
			info.setHouseholdAddress(householdAddress);
			UserInfo.saveValue2DB(householdAddress);
			
			
			Address address = info.getAddress();
			if (address == null) {
				address = new Address();
			}
			address.province = liveAddressSelectedids[0];
			address.city = liveAddressSelectedids[1];
			address.district = liveAddressSelectedids[2];

			address.address = liveAddressDetail.getText().toString();

			info.setAddress(address);
			UserInfo.saveValue2DB(address);

			Qq qq = info.getQq();
			if (qq == null) {
				qq = new Qq();
			}

			// Stores the field text even when it is empty.
			qq.account = QQ.getText().toString();

			info.setQq(qq);
			UserInfo.saveValue2DB(qq);

		}
	}

	/**
	 * Only the label changes; save() turns the label back into an id.
	 */
	private WheelView.OnWheelViewListener educationListener = new WheelView.OnWheelViewListener() {
		@Override
		public void onSelected(int selectedIndex, SelectableItem item) {
			education.setText(item.getNameForShow());
		}
	};

	private WheelView.OnWheelViewListener marriageListener = new WheelView.OnWheelViewListener() {
		@Override
		public void onSelected(int selectedIndex, SelectableItem item) {
			marriage.setText(item.getNameForShow());
		}
	};

	/**
	 * Only the shown text is set here; save() and saveData() read the ids from
	 * liveAddressSelectedids.
	 */
	private CustomItemPicker.DialogListener liveListener = new CustomItemPicker.DialogListener() {
		@Override
		public void OnItemSelected(int[] selectedItem, String result) {
			liveAddress.setText(result);
		}
	};
	/**
	 * Same for the household address, read from homeAddressSelectedids.
	 */
	private CustomItemPicker.DialogListener homeListener = new CustomItemPicker.DialogListener() {
		@Override
		public void OnItemSelected(int[] selectedItem, String result) {
			homeAddress.setText(result);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on every resume, including returns from other screens.
		new EnterUILogDao(this).getEnterUILog(PAGE);
	}

	@Override
	public void finish() {
		super.finish();
		// Sent on every finish, including the ones after a successful save.
		new ExitUILogDao(this).getExitUILog(PAGE);
	}
	
	/**
	 * Shows identify_num_tips only while the trimmed ID number is not 18 characters long.
	 */
	private class IdCardLengthWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Hidden before every edit; afterTextChanged shows it again if the new text still has
			// the wrong length.
			identify_num_tips.setVisibility(View.GONE);
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Show the hint while the ID number is not 18 characters long
			if(idCard.getText().toString()!=null){
				// Trimmed length is used, so a 17-character entry shows the hint and an
				// 18-character entry hides it.
				if(idCard.getText().toString().trim().length()!=18){
					identify_num_tips.setVisibility(View.VISIBLE);
				}else{
					identify_num_tips.setVisibility(View.GONE);
				}
			}
			
			
		}
		
	}
	
}
