/*
 * Shows and edits the user's job details (company, phone parts, department, hire date, job
 * category, position, income band, work address) and submits them to the server. onCreate finds
 * the views, fills them from cached config lists and the cached user Job, hooks up input logging,
 * and sends an eligibility GET whose listener turns the save button on or off. Pickers write only
 * display names into TextViews, so those labels are the record of each choice; onSave validates,
 * maps the labels back to ids, and POSTs them. On a successful save, saveData copies the same
 * values into the cached Job, and the screen finishes with RESULT_OK.
 */
package cn.evralin.wugb.activity.auth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import cn.evralin.wugb.network.dao.GetSomeUserInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.network.dao.log.EnterUILogDao;
import cn.evralin.wugb.network.dao.log.ExitUILogDao;
import cn.evralin.wugb.network.dao.log.InputLogDao;
import cn.evralin.wugb.network.dao.log.SubmitLogDao;
import cn.evralin.wugb.utils.ClearEditTextUtil;
import cn.evralin.wugb.utils.DatePickDialogUtil;
import cn.evralin.wugb.utils.LogUtil;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.config.Area;
import cn.evralin.wugb.vo.config.JobIncomeRank;
import cn.evralin.wugb.vo.config.JobPosition;
import cn.evralin.wugb.vo.config.SelectableItem;
import cn.evralin.wugb.vo.profile.Job;
import cn.evralin.wugb.widget.CustomItemPicker;
import cn.evralin.wugb.widget.WheelView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WorkInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Log tag for LogUtil calls.
     */
    private final static String TAG = WorkInfoActivity.class.getSimpleName();
    private TextView jobSectorTv;
    private TextView jobPositionTv;
    private TextView jobIncomeTv;
    private EditText comName;
    private EditText comPhone;
    private EditText comPhoneExtension;
    private EditText comPhoneDis;
    private EditText comAddress;
    private EditText comDepart;
    private TextView  comTime;
    private TextView comAddressSelector;
    /**
     * The config lists and cached Job are set by bindView and stay null when the caches are empty,
     * so each picker click checks for null first.
     */
    private JobPosition jobPosition;
    private JobIncomeRank jobIncomeRank;
    private Job job;
    private Area area;
    /**
     * Province, city and district ids at indexes 0 to 2. The same array instance goes to the
     * address dialog, and onSave and saveData later read it.
     */
    private int[] workAddressSelectedids = new int[3];
    private TextView save;
    /**
     * Page name passed to every logging call and picker dialog on this screen.
     */
    private final static String PAGE = "WorkInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before bindView because bindView writes into the views that initUI looks
        // up; the clear and focus hooks also need those fields set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_auth_work);
        getBaseActivityHelper().init(true, R.string.str_auth_work, null, -1);
        initUI();
        bindView();
        ClearEditTextUtil.ClearEditText(PAGE ,"companyName",this, comName);
        ClearEditTextUtil.ClearEditText(PAGE ,"department",this, comDepart);
        ClearEditTextUtil.ClearEditText(PAGE ,"companyAddr",this, comAddress);
        etOnFocusChange("companyTelArea", comPhoneDis);
        etOnFocusChange("companyTel", comPhone);
        etOnFocusChange("companyTelExtNumber", comPhoneExtension);
        // Eligibility check sent on every create; checkListener decides from its reply whether
        // save stays usable.
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        BaseJsonDao dao = new BaseJsonDao<>("https://api.lending.example/userproduct/api/3.0.0/loan/canApplyV4", Request.Method.GET,
                true, checkListener, params,  null);
        dao.requestDataAsync();
    }

    /**
     * 隐藏键盘
     */
    private void closeInputMethod() {
        // Hides the soft keyboard through comName's window token, so it only works after initUI
        // has assigned comName.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        boolean isOpen = imm.isActive();
        if (isOpen) {
            // 隐藏软键盘
            imm.hideSoftInputFromWindow(comName.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Looks up every view and registers this activity as the click handler for the picker-backed
     * TextViews; the EditTexts need no click handler.
     */
    public void initUI() {
        comName = (EditText) findViewById(R.id.company);
        comPhone = (EditText) findViewById(R.id.phone);
        comPhoneExtension = (EditText) findViewById(R.id.phone_extension);
        comPhoneDis = (EditText) findViewById(R.id.phone_dis);
        comDepart = (EditText) findViewById(R.id.workDepart);
        comTime = (TextView) findViewById(R.id.workTime);
        comTime.setOnClickListener(this);
        comAddressSelector = (TextView)findViewById(R.id.work_address);
        comAddressSelector.setOnClickListener(this);
        comAddress = (EditText) findViewById(R.id.work_address_detail);
        jobSectorTv = (TextView)findViewById(R.id.work);
        jobSectorTv.setOnClickListener(this);
        jobPositionTv = (TextView)findViewById(R.id.position);
        jobPositionTv.setOnClickListener(this);
        jobIncomeTv = (TextView)findViewById(R.id.income);
        jobIncomeTv.setOnClickListener(this);
        save = (TextView)findViewById(R.id.save);
        // Called last because it needs comName to be non-null.
        closeInputMethod();
    }


    public void bindView() {
        // Fills fields from two caches: config gives the choice lists, and the user's Job gives
        // the saved values.
        ConfigInfo configInfo = ConfigInfoManager.getInstance()
                .getConfigInfo();
        if (configInfo != null) {
            jobPosition = configInfo.getJobPosition();
            jobIncomeRank = configInfo.getJobIncomeRank();
            area = configInfo.getArea();
            // Seeds the address ids from the area tree; they are overwritten below only when a
            // cached Job exists.
            CustomItemPicker.initIndex(area, workAddressSelectedids);
        }
        UserInfo info = UserInfoManager.getInstance().getUserInfo();
        if(info != null){
            job = info.getJob();
            if(job != null){
                // Null strings become empty text so the later length and match checks never see
                // null.
                comName.setText(job.companyName==null? "" : job.companyName);
                comPhoneDis.setText(job.companyTelArea==null? "" : job.companyTelArea);
                comPhone.setText(job.companyTel==null? "" : job.companyTel);
                comPhoneExtension.setText(job.companyTelExtNumber==null? "" : job.companyTelExtNumber);
                comDepart.setText(job.department==null? "" : job.department);
                comTime.setText(job.hireDate==null? "" : job.hireDate);
                comAddress.setText(job.companyAddr==null? "" : job.companyAddr);
                workAddressSelectedids[0] = job.companyAddrProvince;
                workAddressSelectedids[1] = job.companyAddrCity;
                workAddressSelectedids[2] = job.companyAddrDistrict;
                comAddressSelector.setText(CustomItemPicker.getAddressForShow(area, workAddressSelectedids));
            }
            if(jobPosition != null && job != null){
                // Maps the saved category id to its name. When the lookup returns the placeholder
                // "请选择", both the category and position labels keep their layout defaults.
                String jobSectorText = SelectableItem.getItemNameFromId(jobPosition.data, job.positionCategoryId);
                if(!jobSectorText.equals("请选择")){
                    jobSectorTv.setText(jobSectorText);
                    // The position list is found by re-reading the category label just set, so
                    // positions always come from the saved category's children.
                    SelectableItem item = SelectableItem.getChildItemFromName(jobPosition.data, jobSectorTv.getText().toString());
                    if(item != null && item.children != null && item.children.size() >0){
                        // If the category has no children, the position label keeps its layout
                        // default.
                        jobPositionTv.setText(SelectableItem.getItemNameFromId(item.children, job.positionId));
                    }
                }
            }
            if(jobIncomeRank != null && job != null){
                jobIncomeTv.setText(SelectableItem.getItemNameFromId(jobIncomeRank.data, job.incomeRankId));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case opens a picker only when its config list exists, so a tap does nothing when
        // config has not loaded.
        switch (v.getId()) {
        case R.id.work_address:
            if(area != null){
                CustomItemPicker.createAddressDialog(PAGE, "companyPcd", this, area, workAddressSelectedids, workAddressListener);
            }
            break;
        case R.id.work:
            if(jobPosition != null && jobPosition.data != null){
                // The current label is turned back into an id so the dialog opens on the current
                // choice.
                int selectedId = SelectableItem.getItemIdFromString(jobPosition.data, jobSectorTv.getText().toString());
                CustomItemPicker.createCustomMenuDialog(PAGE, "positionCategoryId", this, jobPosition.data, selectedId, sectorListener);
            }
            break;
        case R.id.position:
            if(jobPosition != null && jobPosition.data != null){
                // A position can only be picked after a category, because the list comes from the
                // category whose name matches the label. A placeholder label finds no match, so a
                // toast is shown and the click is dropped.
                SelectableItem sector = SelectableItem.getChildItemFromName(jobPosition.data, jobSectorTv.getText().toString());
                if(sector == null){
                    Toast.makeText(this,
                            R.string.str_input_error_work_cate, Toast.LENGTH_SHORT).show();
                    break;
                }
                List<SelectableItem> positionlist = sector.children;
                if(positionlist != null){
                    int selectedId = SelectableItem.getItemIdFromString(positionlist, jobPositionTv.getText().toString());
                    CustomItemPicker.createCustomMenuDialog(PAGE, "positionId", this, positionlist, selectedId, positionListener);
                }
            }
            break;
        case R.id.income:
            if(jobIncomeRank != null && jobIncomeRank.data != null){
                int selectedId = SelectableItem.getItemIdFromString(jobIncomeRank.data, jobIncomeTv.getText().toString());
                CustomItemPicker.createCustomMenuDialog(PAGE, "incomeRankId", this, jobIncomeRank.data, selectedId, incomeListener);
            }
            break;
        case R.id.workTime:
            String initStartDateTime ;
            // The current hire date is used as the dialog's starting value only if it has at least
            // six characters; otherwise a fixed default is used.
            if(!TextUtils.isEmpty(comTime.getText().toString()) && comTime.getText().toString().length() >=6){
                initStartDateTime = comTime.getText().toString();
            } else {
                initStartDateTime = "201305";
            }
            LogUtil.i(TAG, "initStartDateTime=" + initStartDateTime);
            DatePickDialogUtil dateTimePicKDialog = new DatePickDialogUtil(
                    this, initStartDateTime);
            // The dialog writes the picked date straight into comTime, and onSave reads it from
            // there.
            dateTimePicKDialog.dateTimePicKDialog(PAGE, "hireDate", this, comTime);
            break;
        default:
            break;
        }
    }

    /**
     * 返回成功后 save.setEnabled(true);
     * 返回结果非成功且resp的error是E03010008时save.setEnabled(false);并显示msg。
     */
    private VolleyListenerHelper checkListener = new VolleyListenerHelper() {
        // Only a success reply enables save. Only the single error code below disables it and
        // shows the server message. Any other failure, and every network error, leaves save as it
        // was.
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            if(response.isSuccess){
                save.setEnabled(true);
            } else {
                if(response.error != null && response.error.equals("E03010008")){
                    save.setEnabled(false);
                    Toast.makeText(WorkInfoActivity.this, response.msg, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void handleFail(VolleyError error) {

        }
    }.setToastInfo(false);

    /**
     * Checks the fields top to bottom and stops at the first failure, so the user sees one toast
     * for the first bad field. Returns true only when every check passes. The three picker labels
     * and the address label are checked with the same selectable-item rule.
     */
    private boolean checkInputValid() {
        if (!StringUtil.isMatchComName(comName.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_comName, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtil.isMatchComTelArea(comPhoneDis.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_comPhoneDis, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtil.isMatchComTel(comPhone.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_comPhone, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtil.isMatchComTelExtension(comPhoneExtension.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_comPhoneExtension, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtil.isMatchSelectableItem(jobSectorTv.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_work_cate, Toast.LENGTH_SHORT).show();
            return  false;
        }else if (!StringUtil.isMatchSelectableItem(jobPositionTv.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_work_position, Toast.LENGTH_SHORT).show();
            return  false;
        }else if (!StringUtil.isMatchSelectableItem(jobIncomeTv.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_work_income, Toast.LENGTH_SHORT).show();
            return  false;
        }else if (!StringUtil.isMatchComDepart(comDepart.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_work_depart, Toast.LENGTH_SHORT).show();
            return  false;
        }else if (!StringUtil.isMatchComTime(comTime.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_work_time, Toast.LENGTH_SHORT).show();
            return  false;
        }else if (!StringUtil.isMatchSelectableItem(comAddressSelector.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_comLocation, Toast.LENGTH_SHORT).show();
            return  false;
        }else if (!StringUtil.isMatchAddress(comAddress.getText().toString())) {
            Toast.makeText(this,
                    R.string.str_input_error_comAddress, Toast.LENGTH_SHORT).show();
            return false;
        }else {
            return  true;
        }
    }

    /**
     * 职位类别
     */
    private int sectorId = 0;
    /**
     * 职位
     */
    private int positionId = 0;
    /**
     * 收入
     */
    private int incomeRankId = 0;

    /**
     * Runs only after validation passes. Text fields are sent as typed, picker choices are sent as
     * ids looked up from their labels, and the progress bar is shown after the request is queued.
     * listener hides it on both success and failure.
     */
    public void onSave(View view) {
        if (checkInputValid()) {
            new SubmitLogDao(this).getSubmitLog("WorkInfo", "saveJob");
            HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
            params.put("companyName", comName.getText().toString());
            params.put("companyTelArea", comPhoneDis.getText().toString());
            params.put("companyTel", comPhone.getText().toString());
            params.put("companyTelExtNumber", comPhoneExtension.getText().toString());
            params.put("department",comDepart.getText().toString());
            params.put("hireDate", comTime.getText().toString());
            params.put("companyAddr", comAddress.getText().toString());
            if (jobPosition != null) {
                // Category id comes from the label. Positions are then searched only under that
                // category, so a position name that also exists under another category still maps
                // to the right id.
                sectorId = SelectableItem.getItemIdFromString(jobPosition.data, jobSectorTv.getText().toString());
                params.put("positionCategoryId", sectorId);
                List<SelectableItem> positionlist = SelectableItem.getChildItemFromId(jobPosition.data, sectorId).children;
                positionId = SelectableItem.getItemIdFromString(positionlist, jobPositionTv.getText().toString());
                params.put("positionId", positionId);
            }
            if (jobIncomeRank != null) {
                incomeRankId = SelectableItem.getItemIdFromString(jobIncomeRank.data, jobIncomeTv.getText().toString());
                params.put("incomeRankId", incomeRankId);
            }
            // Address ids come from the shared array, not from the address label text.
            params.put("companyAddrProvince",	workAddressSelectedids[0]);
            params.put("companyAddrCity",	workAddressSelectedids[1]);
            params.put("companyAddrDistrict",	workAddressSelectedids[2]);
            BaseJsonDao simpleParseDao = new BaseJsonDao<>("https://api.lending.example/userproduct/api/3.0.0/job/saveJob", Request.Method.POST,
                    true, listener, params,  null);
            simpleParseDao.requestDataAsync();
            showBaseProgressBar();
        }
    }

    /**
     * Handles the save reply. The progress bar is hidden first on every path. On a non-success
     * reply the screen stays open with the input kept.
     */
    private VolleyListenerHelper listener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData,
                ServerResponse response) {
            hideBaseProgressBar();
            if(response.isSuccess){
                // Asks the server for fresh user info with job and credit amount, alongside the
                // local cache update below.
                GetSomeUserInfoDao daoOK = new GetSomeUserInfoDao(null);
                daoOK.getUserInfo("withJob", "withCreditAmount");
                // Uses the application context because this activity finishes right after the
                // toast.
                Toast.makeText(AppContext
                        .getContext(), R.string.str_save_ok, Toast.LENGTH_SHORT).show();
                // The cache is updated before finish so the caller sees the new Job when it gets
                // RESULT_OK.
                saveData();
                setResult(Activity.RESULT_OK);
                finish();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
        }
    };

    /**
     * Choosing a category resets the position label to the hint, because the old position belongs
     * to the previous category's list and would fail the name lookup in onSave.
     */
    private WheelView.OnWheelViewListener sectorListener = new WheelView.OnWheelViewListener() {
        @Override
        public void onSelected(int selectedIndex, SelectableItem item) {
            jobSectorTv.setText(item.getNameForShow());
            jobPositionTv.setText(R.string.str_default_selectable_hint);
        }
    };

    private WheelView.OnWheelViewListener positionListener = new WheelView.OnWheelViewListener() {
        @Override
        public void onSelected(int selectedIndex, SelectableItem item) {
            jobPositionTv.setText(item.getNameForShow());
        }
    };

    private WheelView.OnWheelViewListener incomeListener = new WheelView.OnWheelViewListener() {
        @Override
        public void onSelected(int selectedIndex, SelectableItem item) {
            jobIncomeTv.setText(item.getNameForShow());
        }
    };


    /**
     * Only the display text is set here; the ids stay in workAddressSelectedids.
     */
    private CustomItemPicker.DialogListener workAddressListener = new CustomItemPicker.DialogListener() {
        @Override
        public void OnItemSelected(int[] selectedItem, String result) {
            comAddressSelector.setText(result);
        }
    };

    /**
     * Copies the submitted values into the cached UserInfo and stores the Job. If there is no
     * cached UserInfo, nothing is written. A missing Job is created new so the save still lands.
     */
    private void saveData(){
        UserInfo info = UserInfoManager.getInstance().getUserInfo();
        if(info != null){
            Job job = info.getJob();
            if(job == null){
                job = new Job();
            }

            job.companyName = comName.getText().toString();
            job.companyTelArea = comPhoneDis.getText().toString();
            job.companyTel = comPhone.getText().toString();
            job.companyTelExtNumber = comPhoneExtension.getText().toString() == null ? " ":
                    comPhoneExtension.getText().toString();
            job.department = comDepart.getText().toString();
            job.hireDate = comTime.getText().toString();
            job.companyAddr = comAddress.getText().toString();
            job.companyAddrProvince = workAddressSelectedids[0];
            job.companyAddrCity = workAddressSelectedids[1] ;
            job.companyAddrDistrict = workAddressSelectedids[2];
            // These ids come from the fields set in onSave, so they match exactly what was sent.
            job.positionId = positionId;
            job.positionCategoryId = sectorId;
            job.incomeRankId = incomeRankId;

            info.setJob(job);
            // Persists the Job as well, so the change outlives the in-memory cache.
            UserInfo.saveValue2DB(job);
        }
    }
    /**
     * 打点
     */
    private void etOnFocusChange(final String opName, EditText et){
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    InputLogDao dao = new InputLogDao(WorkInfoActivity.this);
                    dao.getInputLog(PAGE, opName);
                }
            }
        });
    }

    /**
     * Logs page entry on every resume, not only on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EnterUILogDao enter = new EnterUILogDao(this);
        enter.getEnterUILog(PAGE);
    }

    /**
     * Logs page exit after any call to finish, including the one after a successful save.
     */
    @Override
    public void finish() {
        super.finish();
        ExitUILogDao exit = new ExitUILogDao(this);
        exit.getExitUILog(PAGE);
    }


}
