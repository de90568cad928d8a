/*
 * Holds one progress entry of time, content and title as public fields, printable through
 * toString.
 */
package cn.evralin.wugb.activity.homepage.progress;

public class BorrowProgressInfo {
    public long time;
    public String content;
    public String title;


    @Override
    public String toString(){
        StringBuffer strBfr = new StringBuffer();
        strBfr.append("BorrowProgressInfo{");
        strBfr.append("time=");
        strBfr.append(time);
        strBfr.append(", content='");
        strBfr.append(content);
        strBfr.append("', title='");
        strBfr.append(title);
        strBfr.append("'}");
        return strBfr.toString();
    }
}
