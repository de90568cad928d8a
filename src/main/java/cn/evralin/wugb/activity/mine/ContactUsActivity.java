/*
 * Contact screen that shows a service phone number, two entries for an account name that can be
 * copied, and an about-page link. The phone starts from a built-in default and is replaced by the
 * vendor service phone from the cached config when both the config and its vendor info exist. That
 * same field feeds the displayed text, the call dialog and the actual call. A single dialog field
 * holds whichever call or copy dialog was created last, and that dialog's buttons route their
 * clicks back through this activity's onClick.
 */
package cn.evralin.wugb.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.base.WebViewActivity;
import cn.evralin.wugb.utils.DeviceUtil;
import cn.evralin.wugb.utils.phoneinfo.ContactInfo;
import cn.evralin.wugb.vo.config.VenderInfo;

public class ContactUsActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = ContactUsActivity.class.getSimpleName();
    private TextView servicePhone;
    private TextView wechatPublicNum1;
    private TextView wechatPublicNum2;
    private AlertDialog dialog;
    private String phone="4001234567";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_contact_us);
        getBaseActivityHelper().init(true, R.string.str_contact_us, null, -1);
        initUI();
        bindView();
    }

    private void initUI() {
        findViewById(R.id.aboutus).setOnClickListener(this);
        findViewById(R.id.phone_kf).setOnClickListener(this);
        servicePhone=(TextView)findViewById(R.id.service_phone);
        wechatPublicNum1=(TextView)findViewById(R.id.wechat_public_num1);
        wechatPublicNum2=(TextView)findViewById(R.id.wechat_public_num2);
        wechatPublicNum1.setOnClickListener(this);
        wechatPublicNum2.setOnClickListener(this);
    }

    private void bindView(){
        ConfigInfo info = ConfigInfoManager.getInstance().getConfigInfo();
        if(info!=null&&info.getVenderInfo()!=null){
            VenderInfo venderInfo=info.getVenderInfo();
          // The default is overridden with the config value as is, with no check for an empty
          // string.
          phone=venderInfo.servicePhone;
        }
        servicePhone.setText(phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aboutus:
                Intent intent=new Intent();
                intent.setClass(this, WebViewActivity.class);
                // WebViewActivity reads the page URL and the title from these two extras.
                intent.putExtra("web_url","https://api.service.example/userproduct/web/2.0.0/wugb/intro/aboutus");
                intent.putExtra("web_title",getText(R.string.str_about));
                startActivity(intent);
                break;
            case R.id.phone_kf:
                createCallDialog();
                break;
            // Both account entries open the same copy dialog, which copies the same fixed text.
            case R.id.wechat_public_num1:
                createCopyDialog();
                break;
            case R.id.wechat_public_num2:
                createCopyDialog();
                break;
            // The dialog is dismissed only while the activity is not finishing, but the copy and
            // the toast run in either case.
            case R.id.confirm:
                if(!isFinishing()) {
                    dialog.dismiss();
                }
                    DeviceUtil.copy("示例公众号",this);
                    Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
                break;
            case R.id.cancel:
                if(!isFinishing()){
                    dialog.dismiss();
                }
                break;
            case R.id.call:
                if(!isFinishing()){
                    dialog.dismiss();
                }
                // This dials the number held in the phone field, which is the config value once
                // bindView has replaced the default.
                ContactInfo.callPhone(this,phone);
                break;
            default:
                break;
        }
    }

    /**
     * 复制号码提示框
     */
    private void createCopyDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.lay_dialog_copy, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        // The buttons get their listeners only when the dialog is actually shown. The dialog field
        // is overwritten on each creation, so dismiss always targets the newest dialog.
        if(!isFinishing()){
        dialog.show();
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        }
    }

    /**
     * 电话提示框
     */
    private void createCallDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.lay_dialog_call, null);
        dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        if(!isFinishing()){
        dialog.show();
        TextView phoneTv = (TextView) view.findViewById(R.id.phone);
        // The dialog repeats the current number so the user can see what will be dialed.
        phoneTv.setText(phone);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.call).setOnClickListener(this);
        }
    }
}
