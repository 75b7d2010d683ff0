/*
 * Draws a thin grey line below each child the RecyclerView has laid out, spanning the width
 * between its paddings. The lines are drawn after the rows themselves.
 */
package com.norralix.eventsbox.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin grey line under every row but the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final float height;

    public SimpleDividerItemDecoration(Context context) {
        paint.setColor(Color.parseColor("#DDDDDD"));
        // Density is pixels per dp, so the line is 1dp tall, for example 3 pixels at a density of
        // 3.
        height = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops one short of the child count, so the last child currently on screen gets no line.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(),
                    child.getBottom() + height, paint);
        }
    }
}
