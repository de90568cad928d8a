/*
 * Common shape of a selectable config response, with status, version and a list of SelectableItem
 * entries. Through Configable, code can read any subclass the same way.
 */
package cn.evralin.wugb.vo.config;

import java.util.List;

public class BaseSelectableConfig implements Configable {
    public int status;
    public List<SelectableItem> data;
    public long version;

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public List<SelectableItem> getSelectableItems() {
        // Returns the field itself, so it is null when data was never set.
        return data;
    }

    @Override
    public String toString() {
        return "BaseSelectableConfig{" +
                "status=" + status +
                ", data=" + data +
                ", version=" + version +
                '}';
    }
}
