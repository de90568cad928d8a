/*
 * Real-name record with a name, card id, gender string and status code.
 */
package cn.evralin.wugb.vo.profile;

import cn.evralin.wugb.vo.BaseVO;

public class Realname extends BaseVO {
    public String realname;
    public String cardId;
    public int status;
    public String gender;
}
