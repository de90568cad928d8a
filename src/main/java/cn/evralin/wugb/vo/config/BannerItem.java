/*
 * Single banner entry whose identity is its src value: equals and hashCode look only at src, so
 * two entries with the same src count as duplicates in sets and list lookups.
 */
package cn.evralin.wugb.vo.config;

import cn.evralin.wugb.vo.BaseVO;

public class BannerItem extends BaseVO {
    public String src;
    public String target;
    public String href;
    public String type;
    public int needLogin;
    public String location;

    @Override
    public boolean equals(Object o) {
        // Null and non-BannerItem arguments go to the inherited equals, which is plain reference
        // equality.
        if(o == null || !(o instanceof BannerItem)) {
            return super.equals(o);
        }

        BannerItem bannerItem = (BannerItem) o;
        return this.src.equals(bannerItem.src);
    }

    @Override
    public int hashCode() {
        // A null src hashes to 0, keeping the hash consistent with src-only equality.
        return src == null ? 0 : src.hashCode();
    }

    @Override
    public String toString() {
        return "BannerItem{" +
                "src='" + src + '\'' +
                ", target='" + target + '\'' +
                ", href='" + href + '\'' +
                ", type='" + type + '\'' +
                ", needLogin=" + needLogin +
                ", location='" + location + '\'' +
                '}';
    }
}
