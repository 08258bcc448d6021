/*
 * A progress bar that tints its indeterminate spinner with the app's primary color, but only when
 * it is built from a context and an attribute set.
 */
package zct.sistemas.coopermaq.prime_mobile.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import zct.sistemas.coopermaq.prime_mobile.R;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multiply mode multiplies each drawable pixel by the primary color, so white areas take
        // that color and transparent areas stay clear.
        getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
