/*
 * Credit score with its update time kept as a string.
 */
package cn.evralin.wugb.vo.profile;

import cn.evralin.wugb.vo.BaseVO;

public class CreditScore extends BaseVO {
    public int score;
    public String updateTime;
}
