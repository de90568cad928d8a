/*
 * Runs the loan application screen: it offers amounts from the configured fee table that fit the
 * user's available credit, shows the fee and received amount for the chosen period, and posts the
 * application with a chosen card. onCreate looks up the views, creates a CardChooser (which starts
 * loading cards at once) and calls bindView, which preselects an amount. selectAmount sets
 * selectedAmount and always resets to its first period through selectPeriod, and both pickers go
 * back through these two methods. submit reads selectedAmount, selectedPeriod and the chooser's
 * card id; a successful reply refreshes loan info and closes the screen, and onActivityResult
 * reloads the cards after one is added.
 */
package cn.evralin.wugb.activity.homepage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.account.userinfo.UserInfo;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.activity.mine.bankcard.AddBankCardActivity;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.GetCardListDao;
import cn.evralin.wugb.network.dao.GetLoanInfoDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.JsonTool;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.config.LoanProductFee;
import cn.evralin.wugb.vo.config.SelectableItem;
import cn.evralin.wugb.vo.profile.DebitCard;
import cn.evralin.wugb.widget.CustomItemPicker;
import cn.evralin.wugb.widget.WheelView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loan application: an amount the fee table offers up to the available credit, one of its periods
 * (fee and received amount shown), and the card that receives the money.
 */
public class ApplyLoanActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed as the first argument to both picker dialogs, each with its own key, "amount" or
     * "period".
     */
    private static final String PAGE = "ApplyLoan";
    /**
     * Request code CardChooser uses when it starts AddBankCardActivity; this activity and
     * RepayActivity both match on it in onActivityResult to reload the cards.
     */
    public static final int REQUEST_ADD_CARD = 1;
    private TextView amountTv;
    private TextView periodTv;
    private TextView feeTv;
    private TextView receivedTv;
    private TextView cardTv;
    /**
     * Starts as an empty list so bindView and selectAmount can loop over it when the config has no
     * fee table; bindView swaps in the config's list when there is one.
     */
    private ArrayList<LoanProductFee> fees = new ArrayList<LoanProductFee>();
    /**
     * Picker items built in bindView; each item's id is compared with a fee's amount, and its
     * children supply the period picker.
     */
    private ArrayList<SelectableItem> amounts;
    /**
     * Fee entry whose amount matches the chosen one; it stays null when bindView finds no amount,
     * and the period picker checks for that.
     */
    private LoanProductFee selectedAmount;
    /**
     * Entry of selectedAmount.feeList; submit treats null here as nothing selected.
     */
    private LoanProductFee.FeeList selectedPeriod;
    private CardChooser cardChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_apply_loan);
        getBaseActivityHelper().init(true, R.string.loan_title_apply, null, -1);
        amountTv = (TextView) findViewById(R.id.amount);
        periodTv = (TextView) findViewById(R.id.period);
        feeTv = (TextView) findViewById(R.id.fee);
        receivedTv = (TextView) findViewById(R.id.received);
        cardTv = (TextView) findViewById(R.id.bankcard);
        amountTv.setOnClickListener(this);
        periodTv.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        // The constructor shows the hint, takes over clicks on cardTv and starts the card list
        // request, so the list may still be loading when the user first taps.
        cardChooser = new CardChooser(this, cardTv, R.string.str_select_bankcard);
        // Runs after all the views are looked up, because it writes into them.
        bindView();
    }

    private void bindView() {
        int available = 0;
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null && userInfo.getCreditAmount() != null) {
            // The cast to int drops any fraction, and this same number is the credit limit for the
            // amount filter below.
            available = (int) userInfo.getCreditAmount().availableAmount;
        }
        ((TextView) findViewById(R.id.available)).setText(getString(R.string.loan_available,
                StringUtil.formatMoney(available)));
        ConfigInfo configInfo = ConfigInfoManager.getInstance().getConfigInfo();
        if (configInfo != null && configInfo.getProductFee() != null && configInfo.getProductFee().data != null) {
            fees = configInfo.getProductFee().data;
        }
        // The filtered list can be empty even when fees is not, if no offered amount fits the
        // available credit.
        amounts = LoanProductFee.convertWithFilter(fees, available);
        // With no amount, selectedAmount and selectedPeriod stay null, so the period picker does
        // nothing and submit shows this same toast.
        if (amounts.size() > 0) {
            // The largest amount the credit allows, with its first period.
            selectAmount(amounts.get(amounts.size() - 1).id);
        } else {
            Toast.makeText(this, R.string.loan_no_amount, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear scan over the fee table; if several entries share the amount, the last match wins.
     */
    private void selectAmount(int amount) {
        for (LoanProductFee fee : fees) {
            if (fee.amount == amount) {
                selectedAmount = fee;
            }
        }
        amountTv.setText(getString(R.string.str_yuan, String.valueOf(amount)));
        // Always resets to the first period, since the previous period's index may not exist in
        // the new amount's list.
        selectPeriod(0);
    }

    private void selectPeriod(int index) {
        // Requires selectedAmount to be set; a missing or too short feeList returns early and
        // leaves the previous period and its texts as they were.
        if (selectedAmount.feeList == null || selectedAmount.feeList.size() <= index) {
            return;
        }
        selectedPeriod = selectedAmount.feeList.get(index);
        periodTv.setText(selectedPeriod.period);
        feeTv.setText(getString(R.string.str_yuan, StringUtil.formatMoney(selectedPeriod.fee)));
        // Received amount is the loan minus the period's fee: an amount of 1000 with a fee of 80
        // shows 920.
        receivedTv.setText(getString(R.string.str_yuan,
                StringUtil.formatMoney(selectedAmount.amount - selectedPeriod.fee)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.amount:
                if (amounts.size() > 0) {
                    CustomItemPicker.createCustomMenuDialog(PAGE, "amount", this, amounts,
                            selectedAmount.amount, new WheelView.OnWheelViewListener() {
                                @Override
                                public void onSelected(int selectedIndex, SelectableItem item) {
                                    selectAmount(item.id);
                                }
                            });
                }
                break;
            case R.id.period:
                if (selectedAmount != null) {
                    // Periods are the children of the amount item whose id equals the selected
                    // amount; onSelected's index is then used on feeList, so both lists must be in
                    // the same order.
                    List<SelectableItem> periods = SelectableItem.getChildItemFromId(amounts, selectedAmount.amount).children;
                    CustomItemPicker.createCustomMenuDialog(PAGE, "period", this, periods,
                            selectedPeriod.interestId, new WheelView.OnWheelViewListener() {
                                @Override
                                public void onSelected(int selectedIndex, SelectableItem item) {
                                    selectPeriod(selectedIndex);
                                }
                            });
                }
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order: a period must be selected, then the card text must pass the card pattern;
     * the first failure shows a toast and sends nothing.
     */
    private void submit() {
        if (selectedPeriod == null) {
            Toast.makeText(this, R.string.loan_no_amount, Toast.LENGTH_SHORT).show();
            return;
        }
        // The text still shows the hint until a card is picked, and this check is what keeps the
        // chooser's default card id of 0 from being sent.
        if (!StringUtil.isMatchBankcard(cardTv.getText().toString())) {
            Toast.makeText(this, R.string.str_select_bankcard, Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        params.put("amount", selectedAmount.amount);
        // The period text carries its unit ("7天"); the server takes the number of days.
        params.put("period", Integer.parseInt(selectedPeriod.period.replaceAll("\\D", "")));
        params.put("productId", selectedPeriod.productId);
        params.put("cardId", cardChooser.getCardId());
        BaseJsonDao dao = new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/loan/applyBorrow",
                Request.Method.POST, true, applyListener, params);
        dao.requestDataAsync();
        // Shown after the request starts; both listener paths hide it again.
        showBaseProgressBar();
    }

    private VolleyListenerHelper applyListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            // A reply that is not a success only hides the progress bar and leaves the user on the
            // screen.
            if (response.isSuccess) {
                Toast.makeText(ApplyLoanActivity.this, R.string.loan_apply_ok, Toast.LENGTH_SHORT).show();
                // Loan info is requested again with no listener, and the screen closes without
                // waiting for the reply.
                new GetLoanInfoDao(null).getUserInfo();
                finish();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
            Toast.makeText(ApplyLoanActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_CARD && resultCode == RESULT_OK) {
            cardChooser.load();
        }
    }

    /**
     * Loads the user's cards and lets the user pick one from a list dialog; with no card it offers
     * AddBankCardActivity (request REQUEST_ADD_CARD; the activity calls load() again on RESULT_OK).
     * The text view keeps its hint until a card is chosen. Also used by RepayActivity.
     */
    public static class CardChooser implements View.OnClickListener {
        /**
         * Kept so the dialogs can be built and AddBankCardActivity can be started for a result on
         * the owning screen.
         */
        private BaseActivity activity;
        private TextView cardTv;
        private int hintRes;
        /**
         * Parallel lists: cards.get(i) and cardIds.get(i) describe the same card.
         */
        private List<DebitCard> cards = new ArrayList<DebitCard>();
        private List<Integer> cardIds = new ArrayList<Integer>();
        /**
         * Zero until the user picks from the list; a new load does not reset it.
         */
        private int cardId;

        public CardChooser(BaseActivity activity, TextView cardTv, int hintRes) {
            this.activity = activity;
            this.cardTv = cardTv;
            this.hintRes = hintRes;
            // The hint stays until a pick, which is what the owning screens' card text checks
            // reject.
            cardTv.setText(hintRes);
            cardTv.setOnClickListener(this);
            load();
        }

        /**
         * Each successful reply with a "data" array replaces both lists; a failure or a missing
         * array keeps whatever was loaded before, with no message.
         */
        public void load() {
            new GetCardListDao(new VolleyListenerHelper() {
                @Override
                public void handleSuccess(JSONObject oriData, ServerResponse response) {
                    JSONArray array = oriData.optJSONArray("data");
                    if (array != null) {
                        cards = JsonTool.fromJson(array.toString(),
                                new TypeToken<ArrayList<DebitCard>>() {
                                }.getType());
                        // DebitCard has no id field; the card's id is read from the raw answer.
                        cardIds.clear();
                        // Filled in the same order as the parsed cards, so the dialog index
                        // `which` picks matching entries from both lists.
                        for (int i = 0; i < array.length(); i++) {
                            cardIds.add(array.optJSONObject(i).optInt("id"));
                        }
                    }
                }

                @Override
                public void handleFail(VolleyError error) {
                }
            }).getCardList();
        }

        public int getCardId() {
            return cardId;
        }

        @Override
        public void onClick(View v) {
            // Also taken while the first load is still pending, since the list starts empty.
            if (cards.size() == 0) {
                new AlertDialog.Builder(activity).setMessage(R.string.loan_no_card)
                        .setPositiveButton(R.string.loan_add_card, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Started on the owning activity so the result comes back to its
                                // onActivityResult, which calls load().
                                activity.startActivityForResult(new Intent(activity, AddBankCardActivity.class),
                                        REQUEST_ADD_CARD);
                            }
                        })
                        .setNegativeButton(R.string.loan_cancel, null).show();
                return;
            }
            // Labels are built fresh on each tap, so they follow the latest load.
            String[] names = new String[cards.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = StringUtil.formatDebitCardForShow(cards.get(i));
            }
            new AlertDialog.Builder(activity).setTitle(hintRes)
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both lists are read with the same dialog index.
                            cardId = cardIds.get(which);
                            cardTv.setText(StringUtil.formatDebitCardForShow(cards.get(which)));
                        }
                    }).show();
        }
    }
}
