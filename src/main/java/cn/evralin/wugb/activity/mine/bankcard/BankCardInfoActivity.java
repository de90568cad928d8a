/*
 * Lists the user's debit cards from the in-memory UserInfo and opens AddBankCardActivity to add
 * one. bindView() rebuilds the adapter from UserInfo; it runs at creation and again after a fresh
 * list arrives. When AddBankCardActivity returns RESULT_OK, GetCardListDao fetches the cards. The
 * listener then stores them in UserInfo and the database, and calls bindView() to show them.
 */
package cn.evralin.wugb.activity.mine.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evralin.wugb.R;
import cn.evralin.wugb.account.userinfo.UserInfo;
import cn.evralin.wugb.account.userinfo.UserInfoManager;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.GetCardListDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.JsonTool;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.vo.profile.DebitCard;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's debit cards as MineFragment stored them in UserInfo, with an entry to add one.
 */
public class BankCardInfoActivity extends BaseActivity {
    /**
     * The adapter holds its own list of cards, so changes to UserInfo show only after bindView()
     * copies them in.
     */
    private ArrayAdapter<DebitCard> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_bankcard_info);
        getBaseActivityHelper().init(true, R.string.mine_title_bankcard, null, -1);
        adapter = new ArrayAdapter<DebitCard>(this, R.layout.lay_item_bankcard) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when the list offers one; both fields are overwritten,
                // so no text from another card remains.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.lay_item_bankcard, parent, false);
                DebitCard card = getItem(position);
                ((TextView) view.findViewById(R.id.bank_name)).setText(card.bankName);
                ((TextView) view.findViewById(R.id.card_no)).setText(StringUtil.formatBankCardForShow(card.cardNo));
                return view;
            }
        };
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        findViewById(R.id.add_bankcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult does not check request code 0, so any RESULT_OK triggers the
                // reload.
                startActivityForResult(new Intent(BankCardInfoActivity.this, AddBankCardActivity.class), 0);
            }
        });
        bindView();
    }

    private void bindView() {
        // The adapter is cleared first, so a second call replaces the rows instead of appending.
        // With no UserInfo or no cards, the list is left empty.
        adapter.clear();
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null && userInfo.getDebitCard() != null) {
            adapter.addAll(userInfo.getDebitCard());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            new GetCardListDao(cardListListener).getCardList();
        }
    }

    /**
     * Stores the fresh list the way MineFragment does (memory and database), then shows it.
     */
    private VolleyListenerHelper cardListListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // A response without a "data" array, or with no UserInfo in memory, leaves memory, the
            // database and the screen unchanged.
            JSONArray array = oriData.optJSONArray("data");
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
            if (array != null && userInfo != null) {
                ArrayList<DebitCard> list = JsonTool.fromJson(array.toString(),
                        new TypeToken<ArrayList<DebitCard>>() {
                        }.getType());
                userInfo.setDebitCard(list);
                // The list is written to both memory and the database, so readers of either get
                // the same cards.
                UserInfo.saveValue2DB(list, DebitCard.class);
                bindView();
            }
        }

        @Override
        public void handleFail(VolleyError error) {
        }
    };
}
