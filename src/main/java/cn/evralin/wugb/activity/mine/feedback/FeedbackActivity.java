/*
 * Sends user feedback under a type chosen from the cached config's feedback types. The type row
 * opens a wheel picker over those types, preselecting the one whose name matches the current text,
 * and the picked item's display name becomes the text. Submit checks the type text, then the
 * content, turns the type name back into its id, and posts typeId and content with the common
 * request params. Success shows a toast and finishes; failure shows a server error toast and keeps
 * the input.
 */
package cn.evralin.wugb.activity.mine.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.config.DataFeedbackType;
import cn.evralin.wugb.vo.config.SelectableItem;
import cn.evralin.wugb.widget.CustomItemPicker;
import cn.evralin.wugb.widget.WheelView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends a feedback text under a type from the config's feedback types.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is passed to the picker together with the parameter name "typeId".
     */
    private static final String PAGE = "Feedback";
    private TextView typeTv;
    private EditText content;
    /**
     * It is null when no config is cached, and then the type picker never opens.
     */
    private DataFeedbackType feedbackType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_feedback);
        getBaseActivityHelper().init(true, R.string.mine_title_feedback, null, -1);
        typeTv = (TextView) findViewById(R.id.type);
        content = (EditText) findViewById(R.id.content);
        typeTv.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        ConfigInfo configInfo = ConfigInfoManager.getInstance().getConfigInfo();
        if (configInfo != null) {
            feedbackType = configInfo.getDataFeedbackType();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.type) {
            if (feedbackType != null && feedbackType.data != null) {
                // The selection is worked out from the shown text each time, so reopening the
                // picker starts at the last choice.
                int selectedId = SelectableItem.getItemIdFromString(feedbackType.data, typeTv.getText().toString());
                CustomItemPicker.createCustomMenuDialog(PAGE, "typeId", this, feedbackType.data, selectedId,
                        new WheelView.OnWheelViewListener() {
                            @Override
                            public void onSelected(int selectedIndex, SelectableItem item) {
                                typeTv.setText(item.getNameForShow());
                            }
                        });
            }
        } else if (v.getId() == R.id.submit) {
            // An untouched type row fails here, before the content is checked.
            if (!StringUtil.isMatchSelectableItem(typeTv.getText().toString())) {
                Toast.makeText(this, R.string.mine_input_error_feedback_type, Toast.LENGTH_SHORT).show();
            } else if (!StringUtil.isMatchFeedBack(content.getText().toString())) {
                Toast.makeText(this, R.string.mine_input_error_feedback, Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
                // The type id comes from the shown name, by the same lookup used for preselection.
                params.put("typeId", SelectableItem.getItemIdFromString(feedbackType.data, typeTv.getText().toString()));
                params.put("content", content.getText().toString());
                BaseJsonDao dao = new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/feedback/addFeedback",
                        Request.Method.POST, true, feedbackListener, params);
                dao.requestDataAsync();
                showBaseProgressBar();
            }
        }
    }

    /**
     * As a field initializer this is set at construction, so it exists before any submit click.
     */
    private VolleyListenerHelper feedbackListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            // On a non-success response the bar is hidden with no toast, and the screen stays
            // open.
            if (response.isSuccess) {
                Toast.makeText(FeedbackActivity.this, R.string.mine_feedback_ok, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
            Toast.makeText(FeedbackActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
        }
    };
}
