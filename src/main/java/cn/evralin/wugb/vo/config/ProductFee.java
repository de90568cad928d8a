/*
 * Config response wrapping the LoanProductFee list that LoanProductFee's convert methods take as
 * input.
 */
package cn.evralin.wugb.vo.config;

import java.util.ArrayList;

public class ProductFee {
    public int status;
    public ArrayList<LoanProductFee> data;
    public long version;

    @Override
    public String toString() {
        return "ProductFee{" +
                "status=" + status +
                ", data=" + data +
                ", version=" + version +
                '}';
    }
}
