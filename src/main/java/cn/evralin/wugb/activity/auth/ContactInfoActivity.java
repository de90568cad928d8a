/*
 * Lets the user enter two emergency contacts, each made of a relationship picked from the config's
 * ContactRelationship list, a name and a phone; the phone can be filled from the system contacts
 * picker. The form is pre-filled from the cached UserInfo. Saving checks each row and posts both
 * rows as one JSON array. It then refetches the user info so the cache holds the new contacts.
 * Finally onSaved closes the screen, and with needNext it first opens the next unfinished
 * application step.
 */
package cn.evralin.wugb.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.utils.phoneinfo.ContactInfo;
import cn.evralin.wugb.vo.config.ContactRelationship;
import cn.evralin.wugb.vo.config.SelectableItem;
import cn.evralin.wugb.widget.CustomItemPicker;
import cn.evralin.wugb.widget.WheelView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 紧急联系人（两位）：关系、姓名、手机号，手机号可从通讯录选择
 */
public class ContactInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ContactInfoActivity.class.getSimpleName();
    private static final String PAGE = "ContactInfo";

    /**
     * Index 0 is the first contact row and 1 the second; the same index is the request code of
     * that row's contact pick.
     */
    private TextView[] relationTv = new TextView[2];
    private EditText[] nameEt = new EditText[2];
    private EditText[] phoneEt = new EditText[2];
    private ContactRelationship relationship;
    /**
     * Read from the "needNext" extra: it relabels the save button as "next" and makes onSaved go
     * on to the following step.
     */
    private boolean needNext;

    /**
     * A reply that is not a success only hides the progress bar and leaves the form open for
     * another try.
     */
    private VolleyListenerHelper saveListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            if (response.isSuccess) {
                // Refresh the cached profile so UserInfo.getContact() is filled before moving on.
                new GetUserInfoDao(userInfoListener).getUserInfo();
            } else {
                hideBaseProgressBar();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
        }
    };

    /**
     * Both branches go on to onSaved: the contacts were already accepted by the server, so a
     * failed refresh only leaves the cached contacts older.
     */
    private VolleyListenerHelper userInfoListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            onSaved();
        }

        @Override
        public void handleFail(VolleyError error) {
            onSaved();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_contact_info);
        getBaseActivityHelper().init(true, R.string.acc_title_contact, null, -1);
        needNext = getIntent().getBooleanExtra("needNext", false);

        // One row of ids per contact, in the order relation label, name field, phone field, pick
        // button.
        int[][] ids = {{R.id.relation1, R.id.name1, R.id.phone1, R.id.pick1}, {R.id.relation2, R.id.name2, R.id.phone2, R.id.pick2}};
        for (int i = 0; i < 2; i++) {
            relationTv[i] = (TextView) findViewById(ids[i][0]);
            nameEt[i] = (EditText) findViewById(ids[i][1]);
            phoneEt[i] = (EditText) findViewById(ids[i][2]);
            relationTv[i].setOnClickListener(this);
            findViewById(ids[i][3]).setOnClickListener(this);
        }
        TextView save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(this);
        if (needNext) {
            save.setText(R.string.acc_next);
        }

        // Without a cached config, relationship stays null. The relation labels then open no
        // picker, and save() passes null to the id lookup.
        ConfigInfo configInfo = ConfigInfoManager.getInstance().getConfigInfo();
        if (configInfo != null) {
            relationship = configInfo.getContactRelationship();
        }
        UserInfo info = UserInfoManager.getInstance().getUserInfo();
        if (info != null && info.getContact() != null) {
            ArrayList<UserInfo.ContactItem> contacts = info.getContact();
            // At most two saved contacts are shown; with fewer, the remaining row stays empty.
            for (int i = 0; i < 2 && i < contacts.size(); i++) {
                relationTv[i].setText(contacts.get(i).relationshipName);
                nameEt[i].setText(contacts.get(i).name);
                phoneEt[i].setText(contacts.get(i).phone);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any id of the second row gives 1; everything else, including the save button, gives 0.
        int row = (id == R.id.relation2 || id == R.id.pick2) ? 1 : 0;
        if (id == R.id.relation1 || id == R.id.relation2) {
            if (relationship != null && relationship.data != null) {
                final TextView tv = relationTv[row];
                // The picker opens on the item whose label is shown now. A selection only sets the
                // label, and save() looks the id up again from that label.
                int selectedId = SelectableItem.getItemIdFromString(relationship.data, tv.getText().toString());
                CustomItemPicker.createCustomMenuDialog(PAGE, "relationship" + (row + 1), this, relationship.data, selectedId,
                        new WheelView.OnWheelViewListener() {
                            @Override
                            public void onSelected(int selectedIndex, SelectableItem item) {
                                tv.setText(item.getNameForShow());
                            }
                        });
            }
        } else if (id == R.id.pick1 || id == R.id.pick2) {
            // The row index is the request code, so onActivityResult knows which row to fill.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), row);
        } else if (id == R.id.save && checkInputValid()) {
            save();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are not this screen's picks and are ignored.
        if (resultCode == RESULT_OK && data != null && (requestCode == 0 || requestCode == 1)) {
            // readPickedContact gives the name then the phone, or null when nothing could be read;
            // the phone is formatted before it is shown.
            String[] contact = ContactInfo.readPickedContact(this, data.getData());
            if (contact != null) {
                nameEt[requestCode].setText(contact[0]);
                phoneEt[requestCode].setText(StringUtil.formatPhone(contact[1]));
            }
        }
    }

    /**
     * Checks row one fully before row two and stops at the first bad field, so only one toast
     * shows. For example, a valid first row and an empty relation in the second row toast the
     * relation error.
     */
    private boolean checkInputValid() {
        for (int i = 0; i < 2; i++) {
            int error = 0;
            if (!StringUtil.isMatchSelectableItem(relationTv[i].getText().toString())) {
                error = R.string.acc_input_error_relation;
            } else if (!StringUtil.isMatchContactName(nameEt[i].getText().toString())) {
                error = R.string.acc_input_error_contact_name;
            } else if (!StringUtil.isMatchPhone(phoneEt[i].getText().toString())) {
                error = R.string.acc_input_error_contact_phone;
            }
            if (error != 0) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    private void save() {
        JSONArray contacts = new JSONArray();
        try {
            for (int i = 0; i < 2; i++) {
                String relationName = relationTv[i].getText().toString();
                JSONObject item = new JSONObject();
                item.put("name", nameEt[i].getText().toString());
                item.put("phone", phoneEt[i].getText().toString());
                // The id is found from the label shown, and the label itself is sent as
                // relationshipName.
                item.put("relationship", SelectableItem.getItemIdFromString(relationship == null ? null : relationship.data, relationName));
                item.put("relationshipName", relationName);
                contacts.put(item);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "contact json: " + e);
        }
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        params.put("contact", contacts.toString());
        new BaseJsonDao<Object>("https://api.lender.example/userproduct/api/3.0.0/user/saveContact", Request.Method.POST,
                true, saveListener, null, params).requestDataAsync();
        // The bar stays up until a failure branch of saveListener or onSaved hides it.
        showBaseProgressBar();
    }

    /**
     * After a successful save: with needNext, opens the first step still missing after contacts
     * (work info, then photos), as HomePageFragment.checkApply orders them.
     */
    private void onSaved() {
        hideBaseProgressBar();
        Toast.makeText(this, R.string.str_save_ok, Toast.LENGTH_SHORT).show();
        UserInfo info = UserInfoManager.getInstance().getUserInfo();
        if (needNext && info != null) {
            // A job without a hire date counts as work info not filled in. Only photoComplete == 1
            // marks the photos as done, and a missing flag reads as 0. When both are complete, or
            // needNext is false, nothing is opened.
            if (info.getJob() == null || info.getJob().hireDate == null || info.getJob().hireDate.length() == 0) {
                startActivity(new Intent(this, WorkInfoActivity.class));
            } else if (info.getPhotoComplete() != 1) {
                startActivity(new Intent(this, TakePictureActivity.class));
            }
        }
        // The form finishes in every case, so going back from the next step skips it.
        finish();
    }
}
