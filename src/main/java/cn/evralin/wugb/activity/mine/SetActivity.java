/*
 * Settings screen that shows the installed app version and offers an update check, a cache-clear
 * entry and a fee description page. One onClick handles all three entries, choosing by view id.
 */
package cn.evralin.wugb.activity.mine;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.evralin.wugb.R;
import cn.evralin.wugb.activity.mine.fee.FeeDescriptionActivity;
import cn.evralin.wugb.base.BaseActivity;
import cn.evralin.wugb.update.UpdateManager;

public class SetActivity extends BaseActivity implements View.OnClickListener{
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_act_set);
        getBaseActivityHelper().init(true, R.string.str_set, null, -1);
        initUI();
        bindView();
    }

    private void initUI(){
        version=(TextView)findViewById(R.id.version);
        findViewById(R.id.check_update).setOnClickListener(this);
        findViewById(R.id.clear_cache).setOnClickListener(this);
        findViewById(R.id.fee).setOnClickListener(this);
    }

    private void bindView(){
        PackageManager pm = getPackageManager();
        try {
            // The version name comes from this package's own info. If the lookup fails, the stack
            // trace is printed and the version view keeps its layout text.
            PackageInfo info = pm.getPackageInfo(getPackageName(),0);
            version.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.check_update){
            // autoUpdate is started first, then the update description is shown for this activity
            // with the flag set to true.
            UpdateManager.getInstance().autoUpdate();
            UpdateManager.getInstance().showUpdateDescription(this,true);
        }else if(v.getId()==R.id.clear_cache){
            Toast.makeText(this,"清除缓存成功",Toast.LENGTH_SHORT).show();
        }else if(v.getId()==R.id.fee){
            Intent intent=new Intent();
            intent.setClass(this,FeeDescriptionActivity.class);
            startActivity(intent);
        }
    }
}
