/*
 * Forces its height to equal its measured width, so the image view always lays out as a square;
 * the constructors only pass through to the parent.
 */
package com.garrovo.utils.renamerpro.browser;

import android.content.Context;
import android.util.AttributeSet;

public class SquareImageView extends androidx.appcompat.widget.AppCompatImageView {
    public SquareImageView(Context context) {
            super(context);
        }

        public SquareImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = getMeasuredWidth();
            // Width comes from the normal measure pass, and the height is then overridden with it.
            setMeasuredDimension(width, width);
        }
}
