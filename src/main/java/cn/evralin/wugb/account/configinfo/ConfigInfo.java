/*
 * Holds the tables of the config answer, one field per table, read back through getters. Only the
 * banner can be replaced after loading. saveValue2DB stores a single table under a section name
 * that DBHelper.sectionOf builds from this class and the table's class. This is the same store
 * ConfigInfoManager loads and merges all sections through. It passes null as the owner, where
 * UserInfo passes the signed-in user's id.
 */
package cn.evralin.wugb.account.configinfo;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.database.DBHelper;
import cn.evralin.wugb.vo.config.Area;
import cn.evralin.wugb.vo.config.BankList;
import cn.evralin.wugb.vo.config.Banner;
import cn.evralin.wugb.vo.config.ContactRelationship;
import cn.evralin.wugb.vo.config.CreditCardAmount;
import cn.evralin.wugb.vo.config.DataFeedbackType;
import cn.evralin.wugb.vo.config.EduDegree;
import cn.evralin.wugb.vo.config.JobIncomeRank;
import cn.evralin.wugb.vo.config.JobPosition;
import cn.evralin.wugb.vo.config.MarryStatus;
import cn.evralin.wugb.vo.config.ProductFee;
import cn.evralin.wugb.vo.config.UpgradeInfo;
import cn.evralin.wugb.vo.config.VenderInfo;

/**
 * 类的介绍：配置信息 (data of config/getConfig). A table the answer leaves out stays null.
 */
public class ConfigInfo {
    private BankList bankList;
    private JobPosition jobPosition;
    private JobIncomeRank jobIncomeRank;
    private Area area;
    private MarryStatus marryStatus;
    private EduDegree eduDegree;
    private ContactRelationship contactRelationship;
    private CreditCardAmount creditCardAmount;
    private ProductFee productFee;
    private Banner banner;
    private DataFeedbackType dataFeedbackType;
    private VenderInfo venderInfo;
    private UpgradeInfo upgradeInfo;

    public BankList getBankList() {
        return bankList;
    }

    public JobPosition getJobPosition() {
        return jobPosition;
    }

    public JobIncomeRank getJobIncomeRank() {
        return jobIncomeRank;
    }

    public Area getArea() {
        return area;
    }

    public MarryStatus getMarryStatus() {
        return marryStatus;
    }

    public EduDegree getEduDegree() {
        return eduDegree;
    }

    public ContactRelationship getContactRelationship() {
        return contactRelationship;
    }

    public CreditCardAmount getCreditCardAmount() {
        return creditCardAmount;
    }

    public ProductFee getProductFee() {
        return productFee;
    }

    public Banner getBanner() {
        return banner;
    }

    /**
     * The banner is filled in after the config arrives (GetBannerDao writes it once a config
     * exists), so it is the one table with a setter.
     */
    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public DataFeedbackType getDataFeedbackType() {
        return dataFeedbackType;
    }

    public VenderInfo getVenderInfo() {
        return venderInfo;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    /**
     * Saves one table (e.g. a Banner) in the config store.
     */
    public static void saveValue2DB(Object table) {
        // The section comes from table.getClass(), the runtime class. A null table fails there
        // with a NullPointerException before saveSection runs.
        DBHelper.getInstance(AppContext.getContext()).saveSection(null,
                DBHelper.sectionOf(ConfigInfo.class, table.getClass()), table);
    }
}
