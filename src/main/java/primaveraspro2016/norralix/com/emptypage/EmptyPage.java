/*
 * Lays out a centred, vertical pair of text views built in code: a larger, dark title over a
 * lighter line. Screens set the two texts through setTextView1 and setTextView2.
 */
package primaveraspro2016.norralix.com.emptypage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What a screen shows when it has nothing to list: a title and a line under it.
 */
public class EmptyPage extends LinearLayout {
    private final TextView textView1;
    private final TextView textView2;

    /**
     * The two-argument constructor is the one used when the view is inflated from XML; the
     * children are added here, so a layout file needs no child views.
     */
    public EmptyPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        textView1 = new TextView(context);
        // Interpreted in scaled pixels, the default unit of setTextSize(float).
        textView1.setTextSize(18);
        textView1.setTextColor(Color.parseColor("#424242"));
        textView2 = new TextView(context);
        textView2.setTextColor(Color.parseColor("#757575"));
        addView(textView1);
        addView(textView2);
    }

    public void setTextView1(String text) {
        textView1.setText(text);
    }

    public void setTextView2(String text) {
        textView2.setText(text);
    }
}
