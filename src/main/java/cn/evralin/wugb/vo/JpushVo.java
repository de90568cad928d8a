/*
 * Push payload fields, with TYPE_PAGE and TYPE_URL as the named values for type.
 */
package cn.evralin.wugb.vo;

public class JpushVo {
    public static final String TYPE_PAGE = "page";
    public static final String TYPE_URL = "url";

    public String type;
    public String page;
    public String url;
    public String needLogin;
}
