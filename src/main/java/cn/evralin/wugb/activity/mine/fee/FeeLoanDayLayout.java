package cn.evralin.wugb.activity.mine.fee;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Holds the label that floats above the loan-days seek bar; it places its child exactly like
 * FeeLoanMoneyLayout.
 */
public class FeeLoanDayLayout extends FeeLoanMoneyLayout {

    public FeeLoanDayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
