/*
 * Lists the user's messages. A list answer is read straight from the raw JSON's data field and
 * replaces the adapter's contents. After that, AppStatusManager is told to set the unread count to
 * 0. The progress dialog shown once the request is queued is hidden in both callbacks.
 */
package cn.evralin.wugb.activity.mine.message;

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
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.utils.TimeUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's messages. Fetching the list marks them read on the server, so the unread count
 * drops to 0.
 */
public class MessageActivity extends BaseActivity {
    /**
     * Holds the raw message objects in the order the server sent them. It is replaced wholesale on
     * each accepted answer.
     */
    private ArrayAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_message);
        getBaseActivityHelper().init(true, R.string.mine_title_message, null, -1);
        adapter = new ArrayAdapter<JSONObject>(this, R.layout.lay_item_message) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is given; new rows are inflated unattached so
                // the list can add them.
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.lay_item_message, parent, false);
                // Missing fields show as empty text, and a missing time is passed to the formatter
                // as 0.
                JSONObject message = getItem(position);
                ((TextView) view.findViewById(R.id.title)).setText(message.optString("title"));
                ((TextView) view.findViewById(R.id.content)).setText(message.optString("content"));
                ((TextView) view.findViewById(R.id.time)).setText(
                        TimeUtil.getFormatDateTimeForChatList(message.optLong("time"), MessageActivity.this));
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The empty view covers the time before the answer arrives and any failure.
        listView.setEmptyView(findViewById(R.id.empty));

        BaseJsonDao dao = new BaseJsonDao<>("https://api.lender.example/userproduct/api/3.0.0/message/getMessageList",
                Request.Method.GET, true, messageListener, Utility.getRequestCommonInfoMap());
        dao.requestDataAsync();
        showBaseProgressBar();
    }

    private VolleyListenerHelper messageListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            hideBaseProgressBar();
            // response.data is used as an object elsewhere, but here data is an array, so the
            // array is taken from the raw answer instead.
            JSONArray array = oriData.optJSONArray("data");
            // A refused answer, or data that is not an array, leaves the list and the unread count
            // untouched.
            if (response.isSuccess && array != null) {
                adapter.clear();
                for (int i = 0; i < array.length(); i++) {
                    adapter.add(array.optJSONObject(i));
                }
                // The reset happens only after an accepted list, even an empty one, so a failed
                // fetch keeps the stored unread count.
                AppStatusManager.getInstance().updateUnreadMessageCount(0, true);
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            hideBaseProgressBar();
            // A failure keeps the list shown so far and leaves the unread count as it was.
            Toast.makeText(MessageActivity.this, R.string.str_server_error, Toast.LENGTH_SHORT).show();
        }
    };
}
