/*
 * Shows a list of SelectableItem names as a five-row scrolling wheel. setItems builds one TextView
 * row per item plus two blank rows at each end, then selects index 0. A row's scroll offset is its
 * index times the row height, so the selected row sits in the middle band that dispatchDraw
 * outlines. onScrollChanged recolours whichever row is nearest the middle while scrolling. After
 * the finger lifts, mSnap polls every 50 ms until the scroll stops, then rounds to a row, animates
 * there and reports a new index through setSeletion to the listener.
 */
package cn.evralin.wugb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.evralin.wugb.vo.config.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker of SelectableItem names: five rows visible, the middle one (between two lines)
 * is the selection. Scrolling snaps to a row; the listener hears each settled selection.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, SelectableItem item);
    }

    private static final int OFFSET = 2; // empty rows above the first and below the last item
    private final LinearLayout mRows;
    /**
     * The height of one row in pixels. The view's own height, the scroll offsets and the snap
     * rounding are all multiples of it.
     */
    private final int mRowHeight;
    private final Paint mLinePaint = new Paint();
    /**
     * Never null: setItems replaces a null list with an empty one, so size() and isEmpty() are
     * always safe to call.
     */
    private List<? extends SelectableItem> mItems = new ArrayList<SelectableItem>();
    private int mSelectedIndex = 0;
    /**
     * The scroll position seen on mSnap's previous tick. -1 means no tick has run since the finger
     * lifted.
     */
    private int mLastScrollY;
    private OnWheelViewListener mListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // 40 dp converted for the screen. At density 2 this is 80 px, which makes the wheel 400 px
        // tall.
        mRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        mRows = new LinearLayout(context);
        mRows.setOrientation(LinearLayout.VERTICAL);
        addView(mRows);
        mLinePaint.setColor(0xFFFF7E00);
        mLinePaint.setStrokeWidth(2);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    /** Shows items (null shows none) and selects the first. */
    public void setItems(List<? extends SelectableItem> items) {
        mItems = items == null ? new ArrayList<SelectableItem>() : items;
        mRows.removeAllViews();
        // Three items give 3 + 4 = 7 rows. Item i lives in child i + 2, so index 0 is at the top
        // of the middle band when the scroll offset is 0.
        for (int i = 0; i < mItems.size() + 2 * OFFSET; i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setSingleLine(true);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            int index = i - OFFSET;
            if (index >= 0 && index < mItems.size()) {
                row.setText(mItems.get(index).getNameForShow());
            }
            mRows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mRowHeight));
        }
        // Scrolls back to the first item and, when the list is not empty, calls the listener with
        // it.
        setSeletion(0);
    }

    /** Selects the item at index (clamped to the list) and tells the listener. */
    public void setSeletion(int index) {
        // Clamps the index into the list. On an empty list the inner min gives -1 and the outer
        // max lifts it to 0, so getSeletedItem then returns null and no listener call is made.
        mSelectedIndex = Math.max(0, Math.min(index, mItems.size() - 1));
        // Before the first layout this scroll cannot take effect; onLayout repeats it.
        scrollTo(0, mSelectedIndex * mRowHeight);
        highlight(mSelectedIndex);
        SelectableItem item = getSeletedItem();
        // Any setSeletion call on a non-empty list reaches the listener, even when the index has
        // not changed.
        if (mListener != null && item != null) {
            mListener.onSelected(mSelectedIndex, item);
        }
    }

    public int getSeletedIndex() {
        return mSelectedIndex;
    }

    /** The selected item, or null when the list is empty. */
    public SelectableItem getSeletedItem() {
        return mItems.isEmpty() ? null : mItems.get(mSelectedIndex);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly five rows, whatever the parent offers. With 80 px rows that
        // is 400 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mRowHeight * (2 * OFFSET + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A selection made before the first layout could not scroll yet.
        scrollTo(0, mSelectedIndex * mRowHeight);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only changes colours; the selection itself changes in mSnap. With 80 px rows a scroll
        // offset of 130 rounds 1.625 up to 2, so item 2 is lit.
        highlight(Math.round((float) t / mRowHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // With -1 stored, the first tick always sees a change and waits at least one more 50
            // ms before settling.
            mLastScrollY = -1;
            // Each lift of the finger starts a polling chain. The chain posts itself again until
            // two ticks 50 ms apart read the same scroll offset.
            postDelayed(mSnap, 50);
        }
        return super.onTouchEvent(ev);
    }

    /** Waits until a fling stops, then snaps to the nearest row and selects it. */
    private final Runnable mSnap = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // The scroll still moves, for example during a fling, so it records the offset and
            // checks again later.
            if (y != mLastScrollY) {
                mLastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            // Rounds to the nearest row and clamps it to the list. An offset of 250 with 80 px
            // rows gives 3.125, so row 3, and the wheel animates to offset 240.
            int index = Math.max(0, Math.min(Math.round((float) y / mRowHeight), mItems.size() - 1));
            smoothScrollTo(0, index * mRowHeight);
            // Reporting happens only on a real change, so a settle back onto the same row does not
            // call the listener.
            if (index != mSelectedIndex) {
                setSeletion(index);
            }
        }
    };

    private void highlight(int index) {
        // Row child i shows item i - OFFSET. Only the child for index is dark; padding rows have
        // no text, so their grey makes no visible difference.
        for (int i = 0; i < mRows.getChildCount(); i++) {
            ((TextView) mRows.getChildAt(i)).setTextColor(i - OFFSET == index ? 0xFF333333 : 0xFFAAAAAA);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The band starts two rows below the current top of the visible area. Because scrollY is
        // added, the lines stay fixed on screen while the rows move under them.
        float top = getScrollY() + OFFSET * mRowHeight;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mRowHeight, getWidth(), top + mRowHeight, mLinePaint);
    }
}
