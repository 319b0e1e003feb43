/*
 * Button whose three constructors each call TypefacedTextView.applyFont after the superclass has
 * read the XML attributes. A bold textStyle is therefore visible to applyFont, which then picks
 * the black weight.
 */
package fr.valretro.library.typefaced;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button in the app font (see TypefacedTextView).
 */
public class TypefacedButton extends Button {

	public TypefacedButton(Context context) {
		super(context);
		TypefacedTextView.applyFont(this);
	}

	public TypefacedButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypefacedTextView.applyFont(this);
	}

	public TypefacedButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypefacedTextView.applyFont(this);
	}
}
