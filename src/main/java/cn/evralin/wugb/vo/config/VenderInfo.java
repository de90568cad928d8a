/*
 * Three string fields for a service phone, introduction text and introduction image address, with
 * no behaviour.
 */
package cn.evralin.wugb.vo.config;

public class VenderInfo {

    /**
     * servicePhone：服务详细电话
     * introductionText：服务详细简介文字
     * introductionImage：服务详细简介图片URL地址
     */

    public String servicePhone;
    public String introductionImage;
    public String introductionText;
}
