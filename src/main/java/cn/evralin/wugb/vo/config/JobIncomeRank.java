/*
 * Config response with the same status, version and item list as BaseSelectableConfig, but it
 * implements Configable directly and declares data as an ArrayList.
 */
package cn.evralin.wugb.vo.config;

import java.util.ArrayList;

public class JobIncomeRank implements Configable {
    public int status;
    public long version;
    public ArrayList<SelectableItem> data;

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public long getVersion() {
        return version;
    }

    /**
     * A covariant override, narrowing the interface's List<? extends SelectableItem> to
     * ArrayList<SelectableItem>.
     */
    @Override
    public ArrayList<SelectableItem> getSelectableItems() {
        return data;
    }

    @Override
    public String toString() {
        return "JobIncomeRank{" +
                "status=" + status +
                ", version=" + version +
                ", data=" + data +
                '}';
    }
}
