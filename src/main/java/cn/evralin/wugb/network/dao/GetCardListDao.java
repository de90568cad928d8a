/*
 * Requests the card list as an encrypted GET built from the common fields plus cardType 1. It
 * relays the outcome to the helper given to the constructor.
 */
package cn.evralin.wugb.network.dao;

import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.utils.NetworkUtil;
import cn.evralin.wugb.utils.Utility;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONObject;

public class GetCardListDao {
    private VolleyListenerHelper listener;
    public GetCardListDao(VolleyListenerHelper listenerHelper){
        listener = listenerHelper;
    }

    public void getCardList(){
        HashMap<String, Object> params = Utility.getRequestCommonInfoMap();
        params.put("cardType", 1);

        BaseJsonDao bankListDao = new BaseJsonDao("https://api.loanapp.example/userproduct/api/3.0.0/bank/getCardList", Request.Method.GET, true, bankListListener, params);
        bankListDao.requestDataAsync();
    }
    private VolleyListenerHelper bankListListener = new VolleyListenerHelper() {
        @Override
        public void handleSuccess(JSONObject oriData, ServerResponse response) {
            // 处理服务器返回
            if (response.isSuccess) {
                // A response whose isSuccess is false is not passed on to the caller's helper at
                // all.
                if(listener != null){
                    listener.handleSuccess(oriData, response);
                }
            }
        }

        @Override
        public void handleFail(VolleyError error) {
            // 失败
            boolean isUnKnowNet = false;
            String netType = NetworkUtil.getNetworkTypeName();
            // When the network type name is "UNKNOW", the toast reports no network; any other type
            // gets the server-error text. The toast is shown before the caller's helper is told of
            // the failure.
            if (netType.equals("UNKNOW")){
                isUnKnowNet = true;
            }
            Toast.makeText(AppContext.getContext(), isUnKnowNet ? AppContext.getContext().getString(R.string.str_no_net) :
                    AppContext.getContext().getString(R.string.str_server_error), Toast.LENGTH_SHORT).show();
            if(listener != null){
                listener.handleFail(error);
            }
        }
    };

}
