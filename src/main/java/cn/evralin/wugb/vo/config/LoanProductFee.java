/*
 * Turns a product's fee table into a two-level SelectableItem tree. Each LoanProductFee amount
 * becomes a parent whose id and name are that amount. Each of its FeeList entries becomes a child
 * whose id is interestId and whose name is period. convert keeps every amount, while
 * convertWithFilter drops amounts above a limit. Both return null for null input and an empty list
 * for an empty one.
 */
package cn.evralin.wugb.vo.config;

import java.util.ArrayList;

public class LoanProductFee {
    public int amount;
    public ArrayList<FeeList> feeList;

    /**
     * 转换成页面需要展示的数据格式
     *
     * @return 返回的列表中,每个child都是一项对应的期数
     */
    public static ArrayList<SelectableItem> convert(ArrayList<LoanProductFee> fees) {
        // Stays null only when fees is null, so null and empty input give different results.
        ArrayList<SelectableItem> result = null;
        ArrayList<SelectableItem> temp;
        if (fees != null) {
            result = new ArrayList<SelectableItem>();
            for (LoanProductFee loanProductFee : fees) {
                SelectableItem selectableItem = new SelectableItem();
                // An amount of 3000 gives a parent with id 3000 and name "3000".
                selectableItem.name = String.valueOf(loanProductFee.amount);
                selectableItem.id = loanProductFee.amount;
                // An amount without a fee list gets no children, leaving children null rather than
                // empty.
                if (loanProductFee.feeList != null) {
                    temp = new ArrayList<SelectableItem>();
                    for (FeeList feeList : loanProductFee.feeList) {
                        // Only interestId and period reach the child; fee and productId are not
                        // carried over.
                        SelectableItem child = new SelectableItem();
                        child.id = feeList.interestId;
                        // A FeeList with period "6" and interestId 12 becomes a child named "6"
                        // with id 12.
                        child.name = feeList.period;
                        temp.add(child);
                    }
                    selectableItem.children = temp;
                }
                result.add(selectableItem);
            }
        }
        return result;
    }

    /**
     * Works like convert, but keeps only amounts not above availableAmount. With 3000, the amounts
     * 1000 and 3000 stay and 5000 is dropped. Null input still gives null.
     */
    public static ArrayList<SelectableItem> convertWithFilter(ArrayList<LoanProductFee> fees,int availableAmount) {
        ArrayList<SelectableItem> result = null;
        ArrayList<SelectableItem> temp;
        if (fees != null) {
            // When no amount passes the limit, the result is an empty list, not null.
            result = new ArrayList<SelectableItem>();
            for (LoanProductFee loanProductFee : fees) {
                // An amount equal to availableAmount is kept.
                if(availableAmount >= loanProductFee.amount) {
                    SelectableItem selectableItem = new SelectableItem();
                    selectableItem.name = String.valueOf(loanProductFee.amount);
                    selectableItem.id = loanProductFee.amount;
                    if (loanProductFee.feeList != null) {
                        temp = new ArrayList<SelectableItem>();
                        for (FeeList feeList : loanProductFee.feeList) {
                            SelectableItem child = new SelectableItem();
                            child.id = feeList.interestId;
                            child.name = feeList.period;
                            temp.add(child);
                        }
                        selectableItem.children = temp;
                    }
                    result.add(selectableItem);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "LoanProductFee{" +
                "amount=" + amount +
                ", feeList=" + feeList +
                '}';
    }

    /**
     * One fee option under an amount; its toString shows only fee and period.
     */
    public static class FeeList {
        public int productId;
        public String period;
        public float fee;
        public int interestId;

        @Override
        public String toString() {
            return "FeeList{" +
                    "fee=" + fee +
                    ", period='" + period + '\'' +
                    '}';
        }
    }
}
