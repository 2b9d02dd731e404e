/*
 * The constructor forces one line, marquee ellipsizing and an endless repeat.
 */
package cl.talvatra.appcine.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line TextView whose marquee runs without focus.
 */
public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// TextView runs a marquee only while focused, so answering true keeps the text scrolling
		// without the view ever taking focus.
		return true;
	}
}
