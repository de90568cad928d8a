/*
 * Shows the product fee table from the cached config as one flat list. Each LoanProductFee gives
 * one row per entry in its feeList, and every such row repeats the product amount. Rows are built
 * once in onCreate as three-string arrays and bound by index in getView. With no config, no fee
 * data, or a product without a feeList, those rows are left out.
 */
package cn.evralin.wugb.activity.mine.fee;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evralin.wugb.R;
import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.utils.StringUtil;
import cn.evralin.wugb.vo.config.LoanProductFee;

/**
 * The product fee table from the config: one row per amount and period with its fee.
 */
public class FeeDescriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_fee_description);
        getBaseActivityHelper().init(true, R.string.mine_title_fee, null, -1);
        // Each row is a String array: [0] is the amount, [1] the period, [2] the fee, and getView
        // reads these indices.
        ArrayAdapter<String[]> adapter = new ArrayAdapter<String[]>(this, R.layout.lay_item_fee) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.lay_item_fee, parent, false);
                String[] row = getItem(position);
                ((TextView) view.findViewById(R.id.amount)).setText(row[0]);
                ((TextView) view.findViewById(R.id.period)).setText(row[1]);
                ((TextView) view.findViewById(R.id.fee)).setText(row[2]);
                return view;
            }
        };
        ConfigInfo configInfo = ConfigInfoManager.getInstance().getConfigInfo();
        if (configInfo != null && configInfo.getProductFee() != null && configInfo.getProductFee().data != null) {
            for (LoanProductFee productFee : configInfo.getProductFee().data) {
                if (productFee.feeList != null) {
                    for (LoanProductFee.FeeList fee : productFee.feeList) {
                        // A product with two fee entries gives two rows that show the same amount.
                        // The amount is formatted with String.valueOf, and the fee goes through
                        // formatMoney; both are then wrapped in str_yuan.
                        adapter.add(new String[]{getString(R.string.str_yuan, String.valueOf(productFee.amount)),
                                fee.period, getString(R.string.str_yuan, StringUtil.formatMoney(fee.fee))});
                    }
                }
            }
        }
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }
}
