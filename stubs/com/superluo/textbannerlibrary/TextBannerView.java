// Stand-in for the TextBannerView library view: a one-line text that shows the given lines one
// after another, moving on every few seconds and starting again after the last (main-Looper
// Handler). It cycles while it is attached to a window.
package com.superluo.textbannerlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TextBannerView extends TextView {
    private static final long INTERVAL_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<String> lines = new ArrayList<String>();
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % lines.size();
            setText(lines.get(index));
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public TextBannerView(Context context) {
        this(context, null);
    }

    public TextBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /** Shows the first line now and the next ones in turn; null shows nothing. */
    public void setDatas(List<String> datas) {
        lines = datas != null ? datas : new ArrayList<String>();
        index = 0;
        handler.removeCallbacks(next);
        setText(lines.isEmpty() ? "" : lines.get(0));
        if (isAttachedToWindow()) {
            cycle();
        }
    }

    private void cycle() {
        handler.removeCallbacks(next);
        if (lines.size() > 1) {
            handler.postDelayed(next, INTERVAL_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        cycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
