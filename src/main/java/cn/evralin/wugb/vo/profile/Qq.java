/*
 * Account and password pair that BaseVO.toString writes out as JSON.
 */
package cn.evralin.wugb.vo.profile;

import cn.evralin.wugb.vo.BaseVO;

public class Qq extends BaseVO {
    public String account;
    public String password;
}
