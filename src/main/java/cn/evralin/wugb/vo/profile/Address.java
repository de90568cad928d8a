/*
 * Address record holding numeric province, city and district ids next to their names, plus a
 * street address, a phone area code and a number.
 */
package cn.evralin.wugb.vo.profile;

import cn.evralin.wugb.vo.BaseVO;

public class Address extends BaseVO {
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
