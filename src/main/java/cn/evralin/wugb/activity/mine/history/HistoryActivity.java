/*
 * Shows the user's borrow history. onCreate sets up an adapter with an empty view and sends one
 * GET with the common params. On a successful response the listener replaces the adapter's content
 * with the parsed Borrow list. Each row shows the amount, the day, the status and, when present,
 * one line per repayment detail; a row with no details hides the fee text.
 */
package cn.evralin.wugb.activity.mine.history;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.network.dao.BaseJsonDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.JsonTool;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;
import cn.evralin.wugb.vo.profile.Borrow;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's borrows in the server's order (newest first): amount, date, status and fee lines.
 */
public class HistoryActivity extends BaseActivity {
    private ArrayAdapter<Borrow> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_history);
        getBaseActivityHelper().init(true, R.string.mine_title_history, null, -1);
        adapter = new ArrayAdapter<Borrow>(this, R.layout.lay_item_history) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is fully rebound, including the fee view's visibility, so a row
                // without fees never shows lines left from another borrow.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.lay_item_history, parent, false);
                Borrow borrow = getItem(position);
                ((TextView) view.findViewById(R.id.amount)).setText(
                        getString(R.string.str_yuan, StringUtil.formatMoney(borrow.amount)));
                ((TextView) view.findViewById(R.id.time)).setText(StringUtil.formatTimeStamp2Day2(borrow.addTime));
                ((TextView) view.findViewById(R.id.status)).setText(borrow.statusName);
                // A newline is added only between lines, so there is none at the end; two details
                // A and B give "A：…\nB：…".
                StringBuilder fees = new StringBuilder();
                if (borrow.periodRepayDtlInfos != null) {
                    for (PeriodRepayDtlInfos infos : borrow.periodRepayDtlInfos) {
                        if (fees.length() > 0) {
                            fees.append("\n");
                        }
                        // Amounts owed come negative; shown without the sign as on the home page.
                        fees.append(infos.feeName).append("：").append(
                                getString(R.string.str_yuan, StringUtil.formatMoney(Math.abs(infos.curReceiveAmount))));
                    }
                }
                TextView feesTv = (TextView) view.findViewById(R.id.fees);
                feesTv.setText(fees);
                // Visibility follows the built text: with no details the fee view is GONE and
                // takes no space.
                feesTv.setVisibility(fees.length() > 0 ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The empty view shows while the adapter has no rows: before the response arrives, and if
        // the list stays empty.
        listView.setEmptyView(findViewById(R.id.empty));

        BaseJsonDao dao = new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/loan/getBorrowList",
                Request.Method.GET, true, listListener, Utility.getRequestCommonInfoMap());
        dao.requestDataAsync();
        showBaseProgressBar();
    }

    private VolleyListenerHelper listListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            // The array is read before the success check, but both must hold before the list is
            // touched. A failed response or one without data leaves the previous rows.
            JSONArray array = oriData.optJSONArray("data");
            if (response.isSuccess && array != null) {
                ArrayList<Borrow> list = JsonTool.fromJson(array.toString(),
                        new TypeToken<ArrayList<Borrow>>() {
                        }.getType());
                // The adapter is cleared before adding, so a repeated load replaces the rows
                // instead of duplicating them.
                adapter.clear();
                adapter.addAll(list);
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
            // On a network failure only a toast shows, and the list keeps what it had, or the
            // empty view if nothing loaded.
            Toast.makeText(HistoryActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
        }
    };
}
