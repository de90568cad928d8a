/*
 * Employment record with a position category and position id, an income rank id, a hire date and
 * company details. The company details cover the name, address ids and text, department, phone
 * parts and a property string.
 */
package cn.evralin.wugb.vo.profile;

import cn.evralin.wugb.vo.BaseVO;

public class Job extends BaseVO {
    public int positionCategoryId;
    public int positionId;
    public String hireDate;
    public String status;
    public int incomeRankId;
    public String companyName;
    public int companyAddrProvince;
    public int companyAddrCity;
    public int companyAddrDistrict;
    public String companyAddr;
    public String department;
    public String companyTelArea;
    public String companyTel;
    public String companyTelExtNumber;
    public String companyProperty;
}
