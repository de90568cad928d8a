/*
 * Adds a clear-text control and a focus-loss input log to an EditText by installing three
 * listeners. The text watcher and the focus listener both call showClear, which swaps the right
 * compound drawable between the field's original one and a delete icon. The touch listener empties
 * the field when a tap ends over that icon. The original drawables are captured once at setup and
 * restored whenever the icon is hidden.
 */
package cn.evralin.wugb.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.evralin.wugb.network.dao.log.InputLogDao;

/**
 * Gives an EditText a clear button (shown at the right while it has focus and text) and sends the
 * input log for (page, opName) when it loses focus.
 */
public class ClearEditTextUtil {

    public static void ClearEditText(String page, String opName, Activity activity, EditText et) {
        ClearEditText(page, opName, activity, et, false);
    }

    /** The last argument (true at every caller) does not change the behaviour. */
    public static void ClearEditText(final String page, final String opName, final Activity activity,
                                     final EditText et, boolean unused) {
        // Captured before any change so showClear can put back the field's own right drawable;
        // drawables set on the field later are replaced by these the next time showClear runs.
        final Drawable[] own = et.getCompoundDrawables();
        final Drawable clear = activity.getResources().getDrawable(android.R.drawable.ic_delete);
        // The icon is a square the size of the text, e.g. 42 px text gives 42x42 bounds;
        // setCompoundDrawables draws nothing without bounds.
        int size = (int) et.getTextSize();
        clear.setBounds(0, 0, size, size);

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClear(et, own, clear);
            }
        });
        // Replaces any focus listener the field had before.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showClear(et, own, clear);
                if (!hasFocus) {
                    // Logged every time focus leaves, whether or not the text changed.
                    new InputLogDao(activity).getInputLog(page, opName);
                }
            }
        });
        et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The identity check ignores taps while the icon is hidden; the x test accepts the
                // icon-wide strip inside the right padding, e.g. width 600, padding 20, icon 42
                // gives x >= 538.
                if (event.getAction() == MotionEvent.ACTION_UP && et.getCompoundDrawables()[2] == clear
                        && event.getX() >= et.getWidth() - et.getPaddingRight() - clear.getBounds().width()) {
                    et.setText("");
                    // Consuming the up event keeps the tap on the icon from reaching the
                    // EditText's own touch handling.
                    return true;
                }
                return false;
            }
        });
    }

    private static void showClear(EditText et, Drawable[] own, Drawable clear) {
        boolean show = et.hasFocus() && et.length() > 0;
        et.setCompoundDrawables(own[0], own[1], show ? clear : own[2], own[3]);
    }
}
