/*
 * Builds a centered vertical layout in code with a bold title and a message, both in the app font.
 * Back finishes every activity sharing this task affinity instead of returning to the previous
 * screen.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.library.typefaced.TypefacedTextView;

/**
 * End-of-service screen opened by MainActivity once the service end date is past. Back closes
 * the application instead of returning to it.
 */
public class EndActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// setPadding takes raw pixels, so the margin looks smaller on dense screens.
		layout.setPadding(40, 40, 40, 40);

		TypefacedTextView textViewTitle = new TypefacedTextView(this);
		textViewTitle.setText(R.string.end_title);
		// The typeface the view already holds is the light app font set in its constructor, so
		// this adds a bold style to that font rather than loading the black weight file.
		textViewTitle.setTypeface(textViewTitle.getTypeface(), Typeface.BOLD);
		// setTextSize with one argument takes sp, so the text follows the user's font scale.
		textViewTitle.setTextSize(22);
		textViewTitle.setGravity(Gravity.CENTER);
		layout.addView(textViewTitle);

		TypefacedTextView textViewMessage = new TypefacedTextView(this);
		textViewMessage.setText(R.string.end_message);
		textViewMessage.setTextSize(16);
		textViewMessage.setGravity(Gravity.CENTER);
		layout.addView(textViewMessage);

		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		// finishAffinity closes this activity and those below it in the same task, so going back
		// cannot return into the app.
		ActivityCompat.finishAffinity(this);
	}
}
