/*
 * GridView that always measures its height against a very large AT_MOST bound, so inside a
 * scrolling parent it lays out every row instead of scrolling.
 */
package com.obvetro.socialgram.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NestedGridView extends GridView {

    public NestedGridView(Context context) {
        this(context, null);
    }

    public NestedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The shift by 2 keeps the size out of the mode bits of the measure spec.
        heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthSpec, heightSpec);
    }
}
