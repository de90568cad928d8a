/*
 * Upgrade description with a download URL, the latest version name and code, an md5 string, a
 * size, force and upgradeFlag integers, a remark and an update time. toString prints all nine
 * fields.
 */
package cn.evralin.wugb.vo.config;

public class UpgradeInfo {

    public String downloadUrl;
    public int force;
    public String latestVersion;
    public int upgradeFlag;
    public String remark;
    public String updateTime;
    public int latestVersionCode;
    public String md5;
    public int size;

    @Override
    public String toString() {
        return "UpgradeInfo{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", force=" + force +
                ", latestVersion='" + latestVersion + '\'' +
                ", upgradeFlag=" + upgradeFlag +
                ", remark='" + remark + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", latestVersionCode=" + latestVersionCode +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                '}';
    }
}
