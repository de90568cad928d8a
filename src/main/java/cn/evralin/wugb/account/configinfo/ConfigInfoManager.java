package cn.evralin.wugb.account.configinfo;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.database.DBHelper;

/**
 * 类的介绍：配置信息管理。getConfigInfo() is null until a config was loaded or received.
 */
public class ConfigInfoManager {
    private static ConfigInfoManager instance;
    private ConfigInfo configInfo;

    public static synchronized ConfigInfoManager getInstance() {
        if (instance == null) {
            instance = new ConfigInfoManager();
        }
        return instance;
    }

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    /**
     * Tables present in info replace the held ones and are saved; the others stay.
     */
    public void updateInfo(ConfigInfo info) {
        if (info == null) {
            return;
        }
        if (configInfo == null) {
            configInfo = new ConfigInfo();
        }
        DBHelper.merge(configInfo, info);
        DBHelper.getInstance(AppContext.getContext()).saveSections(null, info);
    }

    public void load() {
        configInfo = DBHelper.getInstance(AppContext.getContext()).loadSections(null, ConfigInfo.class);
    }
}
