/*
 * Shows the user's point total and a list of point records, fetched once when the screen is
 * created. onCreate sets the total to 0, binds an adapter of raw JSON records to the list, and
 * then starts a GET request. The request's listener fills both the total and the adapter from the
 * response's data object. The progress dialog shown after the request starts is hidden by
 * whichever callback runs.
 */
package cn.evralin.wugb.activity.mine.integral;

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
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's points: the total and each record (title, time, points).
 */
public class IntegralActivity extends BaseActivity {
    /**
     * Set to 0 before the request and overwritten with data.points on an accepted answer.
     */
    private TextView total;
    private ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_integral);
        getBaseActivityHelper().init(true, R.string.mine_title_integral, null, -1);
        total = (TextView) findViewById(R.id.total);
        total.setText(getString(R.string.mine_integral_total, "0"));
        // Holds the JSON objects of data.records. Each accepted answer clears and refills it, so a
        // second answer replaces the rows instead of adding to them.
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.lay_item_integral) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the list offers one; otherwise it inflates a new
                // row without attaching it, so the list can add it itself.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.lay_item_integral, parent, false);
                JSONObject record = getItem(position);
                // A missing points field reads as 0. Only positive values get a leading plus, so
                // 15 shows as +15, while -5 and 0 show as -5 and 0.
                int points = record.optInt("points");
                ((TextView) view.findViewById(R.id.title)).setText(record.optString("title"));
                ((TextView) view.findViewById(R.id.time)).setText(StringUtil.formatTimeStamp2Day2(record.optLong("time")));
                ((TextView) view.findViewById(R.id.points)).setText(points > 0 ? "+" + points : String.valueOf(points));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The empty view stays visible until records arrive, and also after a failed or refused
        // request.
        listView.setEmptyView(findViewById(R.id.empty));

        // The listener is a field initialised while the activity is constructed, before onCreate
        // runs, so it is already set here.
        BaseJsonDao dao = new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/user/getIntegral",
                Request.Method.GET, true, integralListener, Utility.getRequestCommonInfoMap());
        dao.requestDataAsync();
        showBaseProgressBar();
    }

    private VolleyListenerHelper integralListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            // A refused answer, or one without data, leaves the total and the list as they were
            // and shows nothing.
            if (response.isSuccess && response.data != null) {
                total.setText(getString(R.string.mine_integral_total, String.valueOf(response.data.optInt("points"))));
                JSONArray records = response.data.optJSONArray("records");
                adapter.clear();
                // The list is cleared before this loop, so a missing records array empties it and
                // brings back the empty view.
                for (int i = 0; records != null && i < records.length(); i++) {
                    adapter.add(records.optJSONObject(i));
                }
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
            // On a failure the current list and total stay; only the toast tells the user.
            Toast.makeText(IntegralActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
        }
    };
}
