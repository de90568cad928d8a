/*
 * Id-and-name item for selectable lists, with optional nested children, plus static lookups
 * between id, display name and item. Lookups scan in list order and stop at the first match,
 * comparing names through getNameForShow. Id DEFAULT_ID (0) means nothing chosen: the name lookup
 * then returns a hint string from resources, and the item lookup returns the list's first entry.
 */
package cn.evralin.wugb.vo.config;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;

import java.util.Iterator;
import java.util.List;

public class SelectableItem {
    public static final int DEFAULT_ID = 0;
    public int id;
    public String name;
    public List<SelectableItem> children;
    public SelectableItem() {
    }

    public SelectableItem(int id, String name, List<SelectableItem> children) {
        this.id = id;
        this.name = name;
        this.children = children;
    }

    public String getNameForShow() {
        return this.name;
    }

    public static String getItemNameFromId(final List<? extends SelectableItem> list, int id) {
        String result = null;
        if (list != null) {
            for (SelectableItem item : list) {
                if (item.id == id) {
                    result = item.getNameForShow();
                    break;
                }
            }
        }

        // This check runs after the scan, so even an item whose id is 0 shows the hint instead of
        // its own name; an unmatched non-default id gives null.
        if (id == SelectableItem.DEFAULT_ID) {
            result = AppContext.getContext().getResources().getString(R.string.str_default_selectable_hint);
        }

        return result;
    }

    public static int getItemIdFromString(final List<? extends SelectableItem> list, final String name) {
        int id = SelectableItem.DEFAULT_ID; // 初始值为默认

        if (list != null) {
            for (SelectableItem item : list) {
                if (item.getNameForShow().equals(name)) {
                    id = item.id;
                    break;
                }
            }
        }
        // An unknown name or a null list maps to 0, which getItemNameFromId turns back into the
        // hint text.
        return id;
    }

    // 根据id获取其在list中对应的item;id为默认值时返回list的第一个
    public static SelectableItem getChildItemFromId(final List<? extends SelectableItem> list, int id) {
        SelectableItem result = null;
        if (list != null) {
            for (SelectableItem item : list) {
                if (item.id == id) {
                    result = item;
                    break;
                }
            }
        }

        // 默认id时直接取第一个
        if (id == SelectableItem.DEFAULT_ID) {
            // For items with ids 5 and 7, id 0 returns the id-5 item; an empty or null list
            // returns null.
            if (list != null && list.size() > 0) {
                result = list.get(0);
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Unlike getItemIdFromString, returns null rather than a default when no name matches.
     */
    public static SelectableItem getChildItemFromName(final List<? extends SelectableItem> list, String name) {
        SelectableItem result = null;
        if (list != null) {
            for (SelectableItem item : list) {
                if (item.getNameForShow().equals(name)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "SelectableItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", children=" + children +
                '}';
    }
}
