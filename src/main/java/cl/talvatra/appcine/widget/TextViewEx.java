/*
 * Adds a setText overload that sets inter-word justification, or none, before setting the text.
 */
package cl.talvatra.appcine.widget;

import android.content.Context;
import android.graphics.text.LineBreaker;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose text can be justified.
 */
public class TextViewEx extends TextView {

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(CharSequence text, boolean justify) {
		// The mode stays on the view, so a later plain setText keeps the last choice.
		setJustificationMode(justify ? LineBreaker.JUSTIFICATION_MODE_INTER_WORD : LineBreaker.JUSTIFICATION_MODE_NONE);
		setText(text);
	}
}
