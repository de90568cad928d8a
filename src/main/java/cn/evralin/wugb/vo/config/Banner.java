/*
 * Config response with status, version and a list of BannerItem entries, which compare equal by
 * src.
 */
package cn.evralin.wugb.vo.config;

import java.util.ArrayList;

public class Banner {
    public int status;
    public ArrayList<BannerItem> data;
    public long version;

    @Override
    public String toString() {
        return "Banner{" +
                "status=" + status +
                ", data=" + data +
                ", version=" + version +
                '}';
    }
}
