package cn.evralin.wugb.activity.mine.history;

/**
 * One fee line of a borrow's repayment detail (Borrow.periodRepayDtlInfos), filled by Gson.
 */
public class PeriodRepayDtlInfos {
    public String feeName;
    public float curReceiveAmount;
}
