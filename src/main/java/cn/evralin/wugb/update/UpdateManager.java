/*
 * Decides whether a newer app version exists by comparing the cached config's upgrade versionCode
 * with the installed package's versionCode. autoUpdate refreshes the config over the network and
 * then publishes a 1/0 flag to AppStatusManager. showUpdateDescription reads whatever config is
 * cached at that moment and shows either a download dialog or an up-to-date toast. Both go through
 * getNewerVersion, so when no config or no UpgradeInfo is cached, both treat the app as current.
 */
package cn.evralin.wugb.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.account.configinfo.ConfigInfo;
import cn.evralin.wugb.account.configinfo.ConfigInfoManager;
import cn.evralin.wugb.network.dao.GetConfigDao;
import cn.evralin.wugb.network.dao.ServerResponse;
import cn.evralin.wugb.network.dao.VolleyListenerHelper;
import cn.evralin.wugb.utils.AppStatusManager;
import cn.evralin.wugb.vo.config.UpgradeInfo;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Compares the config's UpgradeInfo.latestVersionCode with this app's versionCode.
 */
public class UpdateManager {
    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static UpdateManager self;

    private UpdateManager() {
    }

    public static UpdateManager getInstance() {
        if (self == null) {
            self = new UpdateManager();
        }
        return self;
    }

    /** Fetches the config again and posts the version status (1 newer version, 0 none). */
    public void autoUpdate() {
        new GetConfigDao(new VolleyListenerHelper() {
            @Override
            public void handleSuccess(JSONObject oriData, ServerResponse response) {
                // Called for any answer, including a failed status, so the flag reflects whichever
                // config ConfigInfoManager holds at that moment.
                AppStatusManager.getInstance().updateVersionStatus(getNewerVersion() != null ? 1 : 0, true);
            }

            // A network error leaves the published version status untouched.
            @Override
            public void handleFail(VolleyError error) {
            }
        }).getConfig();
    }

    /** Offers the newer version for download, or toasts "已是最新版本" when showNoUpdate. */
    public void showUpdateDescription(final Activity activity, boolean showNoUpdate) {
        final UpgradeInfo info = getNewerVersion();
        if (info != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.core_update_title, info.latestVersion))
                    .setMessage(info.remark)
                    .setPositiveButton(R.string.core_update_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hands the download URL to whichever app handles ACTION_VIEW; this
                            // class does no downloading itself.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.downloadUrl)));
                        }
                    })
                    .setNegativeButton(R.string.core_cancel, null)
                    .show();
        } else if (showNoUpdate) {
            Toast.makeText(activity, R.string.core_latest_version, Toast.LENGTH_SHORT).show();
        }
    }

    /** The cached UpgradeInfo when it names a newer version than this app, else null. */
    private UpgradeInfo getNewerVersion() {
        ConfigInfo config = ConfigInfoManager.getInstance().getConfigInfo();
        UpgradeInfo info = config == null ? null : config.getUpgradeInfo();
        if (info == null) {
            return null;
        }
        // Stays 0 if the package lookup fails, so any positive latestVersionCode then counts as
        // newer.
        int versionCode = 0;
        try {
            AppContext context = AppContext.getContext();
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Strictly greater: installed 12 with latest 12 gives null, latest 13 returns info.
        return info.latestVersionCode > versionCode ? info : null;
    }
}
