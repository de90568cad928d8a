/*
 * Builds AlertDialog pickers on WheelView for a three-level address tree and for flat item lists,
 * plus helpers that resolve id arrays against the tree. An address is held as an int[] of ids, one
 * per level, and each level's items are the children of the item chosen at the level above.
 * Confirming writes the choice back, in place for addresses or through a listener for menus, and
 * then sends a select log for page and opName. Cancelling changes nothing.
 */
package cn.evralin.wugb.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;

import cn.evralin.wugb.AppContext;
import cn.evralin.wugb.R;
import cn.evralin.wugb.network.dao.log.SelectLogDao;
import cn.evralin.wugb.vo.config.Area;
import cn.evralin.wugb.vo.config.SelectableItem;

import java.util.List;

/**
 * Wheel dialogs for the province/city/district address and for one-level menus. Addresses are
 * held by the caller as int[3] ids, which the address dialog updates in place.
 */
public class CustomItemPicker {

    /**
     * Receives the same int[] the dialog was given, already overwritten, together with its display
     * string.
     */
    public interface DialogListener {
        void OnItemSelected(int[] selectedItem, String result);
    }

    /** Sets each level whose id is 0 to the first item of that level (first province/city/district). */
    public static void initIndex(Area area, int[] ids) {
        // A null area leaves ids unchanged.
        if (area == null) {
            return;
        }
        List<SelectableItem> list = area.data;
        // Walks down the tree, each resolved item's children becoming the next level's list; the
        // walk stops at the first level that resolves to nothing, leaving that and deeper ids as
        // they were.
        for (int i = 0; i < ids.length; i++) {
            SelectableItem item = SelectableItem.getChildItemFromId(list, ids[i]);
            if (item == null) {
                break;
            }
            ids[i] = item.id;
            list = item.children;
        }
    }

    /** "省 市 区" for the ids, or the "请选择" hint when no level matches. */
    public static String getAddressForShow(Area area, int[] ids) {
        StringBuilder sb = new StringBuilder();
        // A null area means no level can match, so the hint is returned.
        List<SelectableItem> list = area == null ? null : area.data;
        for (int i = 0; i < ids.length && list != null; i++) {
            // Exact id match only; ids whose province and city match but whose district does not
            // give two names joined by a space.
            SelectableItem item = findById(list, ids[i]);
            if (item == null) {
                break;
            }
            // A space goes only between names, never before the first.
            sb.append(sb.length() > 0 ? " " : "").append(item.getNameForShow());
            list = item.children;
        }
        if (sb.length() == 0) {
            return AppContext.getContext().getString(R.string.str_default_selectable_hint);
        }
        return sb.toString();
    }

    public static void createAddressDialog(final String page, final String opName, final Activity activity,
                                           final Area area, final int[] ids, final DialogListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        // Fixed at three wheels, so ids must have at least three entries.
        final WheelView[] wheels = new WheelView[3];
        // area must not be null here, unlike in the helpers above.
        List<SelectableItem> list = area.data;
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new WheelView(activity);
            layout.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            wheels[i].setItems(list);
            // An id missing from the level's list selects position 0.
            wheels[i].setSeletion(indexOf(list, ids[i]));
            SelectableItem item = wheels[i].getSeletedItem();
            // The next wheel is filled from whatever this wheel ended on, so a fallback to
            // position 0 carries down too.
            list = item == null ? null : item.children;
        }
        // Listeners are set after the initial positions so those do not reset the lower levels.
        for (int i = 0; i < wheels.length - 1; i++) {
            final WheelView next = wheels[i + 1];
            wheels[i].setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int selectedIndex, SelectableItem item) {
                    // Refills the next level from the newly chosen item's children.
                    next.setItems(item.children);
                }
            });
        }

        new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(R.string.core_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < wheels.length; i++) {
                            SelectableItem item = wheels[i].getSeletedItem();
                            // A wheel with nothing selected writes SelectableItem.DEFAULT_ID.
                            ids[i] = item == null ? SelectableItem.DEFAULT_ID : item.id;
                        }
                        // ids is updated in place before the listener runs, so the caller's array
                        // already holds the new choice.
                        listener.OnItemSelected(ids, getAddressForShow(area, ids));
                        new SelectLogDao(activity).getSelectLog(page, opName);
                    }
                })
                .setNegativeButton(R.string.core_cancel, null)
                .show();
    }

    public static void createCustomMenuDialog(final String page, final String opName, final Activity activity,
                                              List<? extends SelectableItem> items, int selectedId,
                                              final WheelView.OnWheelViewListener listener) {
        final WheelView wheel = new WheelView(activity);
        wheel.setItems(items);
        // A selectedId missing from items falls back to the first item.
        wheel.setSeletion(indexOf(items, selectedId));

        new AlertDialog.Builder(activity)
                .setView(wheel)
                .setPositiveButton(R.string.core_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectableItem item = wheel.getSeletedItem();
                        // With no selected item the listener is skipped, but the select log below
                        // is still sent.
                        if (item != null) {
                            listener.onSelected(wheel.getSeletedIndex(), item);
                        }
                        new SelectLogDao(activity).getSelectLog(page, opName);
                    }
                })
                .setNegativeButton(R.string.core_cancel, null)
                .show();
    }

    /**
     * Unlike indexOf, list must not be null here.
     */
    private static SelectableItem findById(List<? extends SelectableItem> list, int id) {
        for (SelectableItem item : list) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /** Position of the item with id in list, 0 when absent. */
    private static int indexOf(List<? extends SelectableItem> list, int id) {
        // A null list also gives 0.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == id) {
                    return i;
                }
            }
        }
        return 0;
    }
}
