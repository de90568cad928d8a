/*
 * Two integer flags, isZhimaAuth and isExceed; toString prints isExceed first.
 */
package cn.evralin.wugb.vo.profile;

public class Zhima {
    public int isZhimaAuth;
    public int isExceed;

    @Override
    public String toString() {
        return "Zhima{" +
                "isExceed=" + isExceed +
                ", isZhimaAuth=" + isZhimaAuth +
                '}';
    }
}
