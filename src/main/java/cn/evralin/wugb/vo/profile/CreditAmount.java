/*
 * Credit figures: total, used and available amounts, all floats.
 */
package cn.evralin.wugb.vo.profile;

import cn.evralin.wugb.vo.BaseVO;

public class CreditAmount extends BaseVO {
    public float creditAmount;
    public float usedAmount;
    public float availableAmount;
}
