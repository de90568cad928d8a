/*
 * Read access to a config response's status, version and selectable item list.
 */
package cn.evralin.wugb.vo.config;

import java.util.List;

public interface Configable {

    public int getStatus();

    public long getVersion();

    public List<? extends SelectableItem> getSelectableItems();
}
