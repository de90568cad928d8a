/*
 * Draws a 3x3 grid of dots and turns one touch stroke into an ordered list of distinct cells.
 * onTouchEvent starts a new pattern on a down event and adds each dot the finger comes near. This
 * includes the historical points batched into a move event. On lift it hands a copy of the list to
 * the listener. onDraw renders the list as a connected path, using the same cell geometry that
 * hitCell uses for hits. Callers set the display mode after checking a pattern, and clearPattern
 * resets the view.
 */
package cn.evralin.wugb.activity.gesture.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots the user connects with one finger stroke. The listener hears the start, each
 * added cell and, when the finger lifts, the whole pattern. clearPattern() does not call back.
 */
public class LockPatternView extends View {

    /**
     * Each grid position has one shared instance from the static table, so of() returns the same
     * object for the same row and column.
     */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];
        static {
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    CELLS[r][c] = new Cell(r, c);
                }
            }
        }
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * row and column must lie in 0..2; other values throw ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
        }

        @Override
        public int hashCode() {
            // Gives the same 0 to 8 value as the digit LockPatternUtils.patternToString writes;
            // for example, row 1, column 2 gives 5.
            return row * 3 + column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",column=" + column + ")";
        }
    }

    public enum DisplayMode {
        /**
         * Correct and Animate draw in the same color; only Wrong switches onDraw to the error
         * color.
         */
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        /**
         * Called only when the system cancels a stroke in progress, never by clearPattern().
         */
        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_DOT = Color.parseColor("#CCCCCC");
    private static final int COLOR_CORRECT = Color.parseColor("#3F8EF0");
    private static final int COLOR_WRONG = Color.parseColor("#FF3B30");

    /**
     * Cells in the order touched, none twice, so at most nine.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mListener;
    private boolean mTactileFeedback;
    /**
     * True from a down event until up or cancel. Move and up events without that down are ignored,
     * and only while it is true does onDraw extend the line to the finger.
     */
    private boolean mInProgress;
    private float mTouchX;
    private float mTouchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        mInProgress = false;
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is measured square: an unspecified height takes the width, and vice versa. Then
        // the smaller side wins, so 1080 wide and 800 high measures 800x800.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            h = w;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            w = h;
        }
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    /**
     * The grid fills the smaller side inside the padding, split into three. For example, 600 wide
     * and 660 high with 30 padding all round gives min(540, 600) / 3 = 180 per cell.
     */
    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /**
     * Dots sit in the middle of their cell; with the numbers above, column 2 is at 30 + 2.5 * 180
     * = 480.
     */
    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellSize();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellSize();
    }

    /** Returns the cell whose dot lies within 35% of a cell's size from (x, y), or null. */
    private Cell hitCell(float x, float y) {
        // With 180-pixel cells the reach is 63, less than half the 180 spacing, so no point is
        // within reach of two dots. The squared comparison needs no square root.
        float radius = cellSize() * 0.35f;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(r, c);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = hitCell(x, y);
        // A dot already in the pattern is passed over, so a stroke may cross it again without
        // adding it twice.
        if (cell == null || mPattern.contains(cell)) {
            return;
        }
        mPattern.add(cell);
        if (mTactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
        if (mListener != null) {
            // A copy, so the listener can keep the list while the view goes on adding to or
            // clearing its own.
            mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views, and no pattern starts.
        if (!isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPattern.clear();
                mDisplayMode = DisplayMode.Correct;
                mInProgress = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the stroke over as a scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mListener != null) {
                    mListener.onPatternStart();
                }
                addCellAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mInProgress) {
                    break;
                }
                // A move event carries earlier points batched since the last one; checking each
                // one keeps a fast stroke from missing a dot it crossed between two reported
                // positions.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_UP:
                if (!mInProgress) {
                    break;
                }
                mInProgress = false;
                // A stroke that touched no dot ends with no callback, although the listener
                // already heard onPatternStart.
                if (!mPattern.isEmpty() && mListener != null) {
                    mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    // clearPattern also resets the display mode; onPatternCleared then tells the
                    // listener that the stroke ended without a pattern.
                    clearPattern();
                    if (mListener != null) {
                        mListener.onPatternCleared();
                    }
                }
                break;
            default:
                break;
        }
        // Redrawn after every event so the trailing line follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;

        if (!mPattern.isEmpty()) {
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                if (i == 0) {
                    // The path joins the touched cells' centers in the order they were added.
                    mPath.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    mPath.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (mInProgress) {
                // While the finger is down, the line runs on from the last cell to the current
                // touch point.
                mPath.lineTo(mTouchX, mTouchY);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(size * 0.06f);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setColor(color);
            canvas.drawPath(mPath, mPaint);
        }

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float cx = centerX(c);
                float cy = centerY(r);
                // A touched dot gets a ring and a center dot in the mode color; the others get
                // only a center dot in the neutral color.
                if (mPattern.contains(Cell.of(r, c))) {
                    mPaint.setColor(color);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(size * 0.03f);
                    canvas.drawCircle(cx, cy, size * 0.3f, mPaint);
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, size * 0.12f, mPaint);
                } else {
                    mPaint.setColor(COLOR_DOT);
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, size * 0.12f, mPaint);
                }
            }
        }
    }
}
