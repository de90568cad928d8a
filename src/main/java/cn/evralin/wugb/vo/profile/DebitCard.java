/*
 * Bank card record with bank id and name, card number, type, credit amount, enabled flag, mobile,
 * status and add and update times.
 */
package cn.evralin.wugb.vo.profile;

public class DebitCard {
    public int bankId;
    public String bankName;
    public String cardNo;
    public int cardType;
    public int creditAmount;
    public int enabled;
    public String mobile;
    public int status;
    public long addTime;
    public long updateTime;

    @Override
    public String toString() {
        // Leaves out addTime and updateTime, so the two times never appear in this text.
        return "DebitCard{" +
                "bankId=" + bankId +
                ", bankName='" + bankName + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardType=" + cardType +
                ", creditAmount=" + creditAmount +
                ", enabled=" + enabled +
                ", mobile='" + mobile + '\'' +
                ", status=" + status +
                '}';
    }
}
