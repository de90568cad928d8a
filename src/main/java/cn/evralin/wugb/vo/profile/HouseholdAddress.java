/*
 * Same fields as Address, kept as a distinct type and also serialised through BaseVO.
 */
package cn.evralin.wugb.vo.profile;

import cn.evralin.wugb.vo.BaseVO;

public class HouseholdAddress extends BaseVO {
    public String provinceName;
    public String cityName;
    public String districtName;
    public int province;
    public int city;
    public int district;
    public String address;
    public String tel;
    public String telArea;
    public int status;
}
