package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the SpinKit loading view, which no registry here serves: a plain indeterminate
 * progress bar that the layout holds and the screen shows or hides.
 */
public class SpinKitView extends ProgressBar {
    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
