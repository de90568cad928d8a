/*
 * Holds the signed-in user's profile sections as read from user/getInfoV3 or from the local store.
 * UserInfoManager merges each answer into one held instance and saves the sections that answer
 * carried. The static saveValue2DB methods store a single section under the user id read from the
 * preferences at the moment of the call. Because of this, a section lands under whichever account
 * is signed in then.
 */
package cn.evralin.wugb.account.userinfo;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.account.AccountUtils;
import cn.evralin.wugb.database.DBHelper;
import cn.evralin.wugb.vo.BaseVO;
import cn.evralin.wugb.vo.profile.Address;
import cn.evralin.wugb.vo.profile.Borrow;
import cn.evralin.wugb.vo.profile.CreditAmount;
import cn.evralin.wugb.vo.profile.DebitCard;
import cn.evralin.wugb.vo.profile.HouseholdAddress;
import cn.evralin.wugb.vo.profile.Job;
import cn.evralin.wugb.vo.profile.Qq;
import cn.evralin.wugb.vo.profile.Realname;
import cn.evralin.wugb.vo.profile.User;
import cn.evralin.wugb.vo.profile.Zhima;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的介绍：用户信息 (data of user/getInfoV3). A section the user has not saved stays null; the
 * two flags are boxed so that an answer without them leaves the saved value alone when merged.
 */
public class UserInfo {
    private User user;
    private Realname realname;
    private Address address;
    private HouseholdAddress householdAddress;
    private Qq qq;
    private Job job;
    private ArrayList<ContactItem> contact;
    private CreditAmount creditAmount;
    private Borrow borrow;
    /**
     * Boxed so that null can mean the answer or the store did not carry the flag; the getters
     * below turn null into 0.
     */
    private Integer lastOverdueStatus;
    private Integer photoComplete;
    private Zhima zhima;
    private ArrayList<DebitCard> debitCard;

    /** 紧急联系人 */
    public static class ContactItem {
        /**
         * ContactInfoActivity fills these from one form row: relationship is the item id looked up
         * in the config's ContactRelationship list, and relationshipName is the label shown for
         * it.
         */
        public String name;
        public String phone;
        public int relationship;
        public String relationshipName;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Realname getRealname() {
        return realname;
    }

    public void setRealname(Realname realname) {
        this.realname = realname;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public HouseholdAddress getHouseholdAddress() {
        return householdAddress;
    }

    public void setHouseholdAddress(HouseholdAddress householdAddress) {
        this.householdAddress = householdAddress;
    }

    public Qq getQq() {
        return qq;
    }

    public void setQq(Qq qq) {
        this.qq = qq;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public ArrayList<ContactItem> getContact() {
        return contact;
    }

    public CreditAmount getCreditAmount() {
        return creditAmount;
    }

    public Borrow getBorrow() {
        return borrow;
    }

    /**
     * A missing flag reads as 0, so callers cannot tell "not sent" from 0. ContactInfoActivity
     * treats any photoComplete other than 1 as photos still missing.
     */
    public int getLastOverdueStatus() {
        return lastOverdueStatus == null ? 0 : lastOverdueStatus;
    }

    public int getPhotoComplete() {
        return photoComplete == null ? 0 : photoComplete;
    }

    public ArrayList<DebitCard> getDebitCard() {
        return debitCard;
    }

    public void setDebitCard(ArrayList<DebitCard> debitCard) {
        this.debitCard = debitCard;
    }

    /**
     * Saves one section of the signed-in user's info.
     */
    public static void saveValue2DB(BaseVO value) {
        save(DBHelper.sectionOf(UserInfo.class, value.getClass()), value);
    }

    /**
     * List sections such as debitCard need the element class passed in, because a List's runtime
     * class carries no element type; the section name is built from that class.
     */
    public static <T> void saveValue2DB(List<T> list, Class<T> clazz) {
        save(DBHelper.sectionOf(UserInfo.class, clazz), list);
    }

    /**
     * The user id is read again on every save rather than held, so it follows sign-in and
     * sign-out.
     */
    private static void save(String section, Object value) {
        DBHelper.getInstance(AppContext.getContext()).saveSection(
                AccountUtils.getAccountUID(AppContext.getContext()), section, value);
    }
}
