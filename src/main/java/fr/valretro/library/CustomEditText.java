/*
 * EditText that sees Back before the input method handles it and reports the current text to a
 * listener. It still lets normal handling close the keyboard.
 */
package fr.valretro.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText telling its listener when Back closes the soft keyboard.
 */
public class CustomEditText extends EditText {

	/**
	 * Null until set; without a listener, Back behaves as in a plain EditText.
	 */
	private CustomEditTextListener onImeBackListener;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only the key-up fires, so one press of Back calls the listener once instead of on both
		// down and up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onImeBackListener != null) {
			onImeBackListener.onImeBack(this, getText().toString());
		}
		// The super call still runs, so the event is not consumed here.
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnEditTextImeBackListener(CustomEditTextListener listener) {
		this.onImeBackListener = listener;
	}
}
