/*
 * Repays the user's current borrow: onCreate sets up a shared card chooser, shows the borrow
 * cached in UserInfoManager and starts a loan info request whose listener only redraws from that
 * cache. A tap on submit needs a borrow with an nid and card text that passes the repay card
 * pattern, then posts the nid and the chosen card id. A successful reply requests loan info again,
 * shows a toast and closes the screen, and onActivityResult reloads the cards after one is added.
 */
package cn.evralin.wugb.activity.homepage.repay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.account.userinfo.UserInfo;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.activity.homepage.ApplyLoanActivity;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetLoanInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.profile.Borrow;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Repays the current borrow in full from a chosen card.
 */
public class RepayActivity extends BaseActivity implements View.OnClickListener {
    private TextView cardTv;
    /**
     * Stays null until showBorrow finds one; onClick treats null, or a null nid, as nothing to
     * repay.
     */
    private Borrow borrow;
    /**
     * The same chooser the loan screen uses, here with the repay hint text.
     */
    private ApplyLoanActivity.CardChooser cardChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_repay);
        getBaseActivityHelper().init(true, R.string.loan_title_repay, null, -1);
        cardTv = (TextView) findViewById(R.id.bankcard);
        findViewById(R.id.submit).setOnClickListener(this);
        cardChooser = new ApplyLoanActivity.CardChooser(this, cardTv, R.string.str_repay_bankcard_hint);
        showBorrow();
        // The listener ignores the reply's content and calls showBorrow again, which rereads
        // UserInfoManager.
        new GetLoanInfoDao(loanInfoListener).getUserInfo();
    }

    /** Shows the cached borrow; a push opens this screen without the home's fresh fetch. */
    private void showBorrow() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        // When there is no user info, the borrow shown before is kept.
        if (userInfo != null) {
            borrow = userInfo.getBorrow();
        }
        // With no borrow, the unpaid and due-day views keep their layout text.
        if (borrow != null) {
            ((TextView) findViewById(R.id.unpaid)).setText(getString(R.string.str_yuan,
                    StringUtil.formatMoney(borrow.unpaidAmount)));
            ((TextView) findViewById(R.id.due_day)).setText(borrow.dueDay);
        }
    }

    @Override
    public void onClick(View v) {
        if (borrow == null || borrow.nid == null) {
            Toast.makeText(this, R.string.loan_no_borrow, Toast.LENGTH_SHORT).show();
        } else if (!StringUtil.isMatchRepayBankcard(cardTv.getText().toString())) {
            Toast.makeText(this, R.string.str_repay_bankcard_hint, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
            // Only the borrow's nid and the card are sent; the body carries no amount.
            params.put("nid", borrow.nid);
            params.put("cardId", cardChooser.getCardId());
            BaseJsonDao dao = new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/loan/repay",
                    Request.Method.POST, true, repayListener, params);
            dao.requestDataAsync();
            showBaseProgressBar();
        }
    }

    /**
     * Failures are ignored, and the cached values already shown stay on screen.
     */
    private VolleyListenerHelper loanInfoListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            showBorrow();
        }

        @Override
        public void handleFail(VolleyError error) {
        }
    };

    private VolleyListenerHelper repayListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            // A reply that is not a success only hides the progress bar, with no message.
            if (response.isSuccess) {
                new GetLoanInfoDao(null).getUserInfo();
                Toast.makeText(RepayActivity.this, R.string.loan_repay_ok, Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
            Toast.makeText(RepayActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ApplyLoanActivity.REQUEST_ADD_CARD && resultCode == RESULT_OK) {
            cardChooser.load();
        }
    }
}
