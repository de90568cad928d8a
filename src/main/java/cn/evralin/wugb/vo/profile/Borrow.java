/*
 * One loan record holding the amount, period count and timestamps. It also has status codes with
 * their display names, paid, owed and unpaid sums, days overdue and before due, and per-period
 * repayment details.
 */
package cn.evralin.wugb.vo.profile;

import cn.evralin.wugb.activity.mine.history.PeriodRepayDtlInfos;
import cn.evralin.wugb.vo.BaseVO;

import java.util.ArrayList;

public class Borrow extends BaseVO {
    public String nid;
    public float amount;
    public int periodValue;
    /**
     * addTime, loanTime and settleTime are long values, while dueDay is kept as a String.
     */
    public long addTime;
    public String dueDay;
    public long loanTime;
    public long settleTime;
    public int status;
    public int canRepay;
    public int dayPassDue;
    public int cancelable;
    public String statusName;
    public int verifyStage;
    public String verifyStageName;
    public float paidAmount;
    public float debtAmount;
    public float unpaidAmount;
    public int daysBeforeDue;
    public ArrayList<PeriodRepayDtlInfos> periodRepayDtlInfos;
}
