/*
 * Adds a debit card. The bank list is read once from ConfigInfoManager in onCreate. Tapping the
 * bank row opens a wheel picker over that list, preselecting the item whose name matches the
 * current text, and the picked item's display name becomes the text. submit() checks bank, card
 * number and phone in that order, turns the shown bank name back into its id, and posts it with
 * the card number, the phone and cardType 1. Success sets RESULT_OK and finishes, which
 * BankCardInfoActivity uses to refetch its cards; failure shows a server error toast.
 */
package cn.evralin.wugb.activity.mine.bankcard;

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
import cn.evralin.wugb.vo.config.BankList;
import cn.evralin.wugb.vo.config.SelectableItem;
import cn.evralin.wugb.widget.CustomItemPicker;
import cn.evralin.wugb.widget.WheelView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adds a debit card: bank from the config bank list, card number and the phone reserved at the
 * bank. Ends with RESULT_OK once the server has the card.
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * This is passed to the picker together with the parameter name "bankId".
     */
    private static final String PAGE = "AddBankCard";
    private TextView bankTv;
    private EditText cardNo;
    private EditText mobile;
    /**
     * It stays null when no config is cached, and then the bank picker never opens.
     */
    private BankList bankList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_add_bankcard);
        getBaseActivityHelper().init(true, R.string.mine_title_add_bankcard, null, -1);
        bankTv = (TextView) findViewById(R.id.bank);
        cardNo = (EditText) findViewById(R.id.card_no);
        mobile = (EditText) findViewById(R.id.mobile);
        bankTv.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        ConfigInfo configInfo = ConfigInfoManager.getInstance().getConfigInfo();
        if (configInfo != null) {
            bankList = configInfo.getBankList();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bank) {
            // Without a bank list a tap on the bank row does nothing.
            if (bankList != null && bankList.data != null) {
                // The chosen bank is kept only as its display text, and its id is looked up again
                // from that text, here and at submit. The text must therefore match an item's name
                // as the picker wrote it.
                int selectedId = SelectableItem.getItemIdFromString(bankList.data, bankTv.getText().toString());
                CustomItemPicker.createCustomMenuDialog(PAGE, "bankId", this, bankList.data, selectedId,
                        new WheelView.OnWheelViewListener() {
                            @Override
                            public void onSelected(int selectedIndex, SelectableItem item) {
                                bankTv.setText(item.getNameForShow());
                            }
                        });
            }
        } else if (v.getId() == R.id.submit) {
            submit();
        }
    }

    private void submit() {
        // The bank text is checked first, so an untouched bank row stops submission before the
        // card number is looked at.
        if (!StringUtil.isMatchSelectableItem(bankTv.getText().toString())) {
            Toast.makeText(this, R.string.mine_input_error_bank, Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isMatchBankCard(cardNo.getText().toString())) {
            Toast.makeText(this, R.string.mine_input_error_bankcard, Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isMatchPhone(mobile.getText().toString())) {
            Toast.makeText(this, R.string.str_input_error_phone, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
            // This is the same name-to-id lookup the picker uses for preselection, applied to the
            // text the picker last wrote.
            params.put("bankId", SelectableItem.getItemIdFromString(bankList.data, bankTv.getText().toString()));
            params.put("cardNo", cardNo.getText().toString());
            params.put("mobile", mobile.getText().toString());
            // The constant 1 is sent for every card added here.
            params.put("cardType", 1);
            BaseJsonDao dao = new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/bank/addCard",
                    Request.Method.POST, true, addListener, params);
            dao.requestDataAsync();
            showBaseProgressBar();
        }
    }

    /**
     * It is declared after submit(), but as a field initializer it is set at construction, before
     * onCreate, so it is never null when submit() uses it.
     */
    private VolleyListenerHelper addListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            if (response.isSuccess) {
                Toast.makeText(AddBankCardActivity.this, R.string.mine_add_card_ok, Toast.LENGTH_SHORT).show();
                // BankCardInfoActivity reloads only on RESULT_OK. A non-success response leaves
                // the result unset and keeps the screen open.
                setResult(RESULT_OK);
                finish();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
            Toast.makeText(AddBankCardActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
        }
    };
}
