package fr.valretro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Loading panel covering its parent: a spinner on a dimmed background that swallows the clicks
 * meant for the views behind it.
 */
public class ContentLoadingView extends FrameLayout {

	public ContentLoadingView(Context context) {
		super(context);
		init(context);
	}

	public ContentLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setBackgroundColor(Color.argb(128, 0, 0, 0));
		setClickable(true);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* ( consumes the click ) */
			}
		});
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
