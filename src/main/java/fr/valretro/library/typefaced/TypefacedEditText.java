/*
 * EditText whose three constructors each call TypefacedTextView.applyFont after the superclass
 * constructor runs. A bold textStyle from XML is therefore already set when applyFont chooses
 * between the black and light weights.
 */
package fr.valretro.library.typefaced;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the app font (see TypefacedTextView).
 */
public class TypefacedEditText extends EditText {

	public TypefacedEditText(Context context) {
		super(context);
		TypefacedTextView.applyFont(this);
	}

	public TypefacedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefacedTextView.applyFont(this);
	}

	public TypefacedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefacedTextView.applyFont(this);
	}
}
