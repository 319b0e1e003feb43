package fr.valretro.library.typefaced;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import fr.valretro.utility.WebViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView in the app font, loaded from assets/font: the black weight for android:textStyle
 * "bold", the light weight otherwise.
 */
public class TypefacedTextView extends TextView {

	/**
	 * Fonts already read, by file name. A file that failed to load is kept as null.
	 */
	private static final Map<String, Typeface> FONTS = new HashMap<>();

	public TypefacedTextView(Context context) {
		super(context);
		applyFont(this);
	}

	public TypefacedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(this);
	}

	public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(this);
	}

	/**
	 * Sets the app font on the view, keeping the default font when the file is missing.
	 */
	static void applyFont(TextView view) {
		boolean bold = view.getTypeface() != null && view.getTypeface().isBold();
		String fontName = bold ? WebViewUtils.fontAvenirBold : WebViewUtils.fontAvenirLight;
		Typeface typeface;
		synchronized (FONTS) {
			if (!FONTS.containsKey(fontName)) {
				try {
					FONTS.put(fontName, Typeface.createFromAsset(view.getContext().getAssets(), "font/" + fontName));
				} catch (RuntimeException e) {
					Log.e("TypefacedTextView", "Font not loaded: " + fontName, e);
					FONTS.put(fontName, null);
				}
			}
			typeface = FONTS.get(fontName);
		}
		if (typeface != null) {
			view.setTypeface(typeface);
		}
	}
}
