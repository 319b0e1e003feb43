/*
 * Wraps a covering LinearLayout and a WebView used as a loading indicator, and keeps their
 * visibility in step. init hides both and makes the layout swallow clicks. setVisibility then
 * either shows the layer with an animation page or hides it.
 */
package fr.valretro.view;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class ProgressBarView {
	
	/* ( Objets ) */
	private LinearLayout linearLayoutProgressBar;
	private WebView webViewProgressBar;
	
	/**
	 * @param linearLayoutProgressBar
	 * @param webViewProgressBar
	 */
	public ProgressBarView(final LinearLayout linearLayoutProgressBar, final WebView webViewProgressBar) {
		this.linearLayoutProgressBar = linearLayoutProgressBar;
		this.webViewProgressBar = webViewProgressBar;
	}
	
	public void init() {
		// Because it is hidden here, the indicator stays closed until setVisibility(View.VISIBLE)
		// is called.
		setVisibility( View.GONE );
		/* ( This block is to prevent clicking behind the view ) */
		this.linearLayoutProgressBar.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* ( method is empty to consume any click ) */
			}
		});
	}
	
	public int getVisibility() {
		return this.linearLayoutProgressBar.getVisibility();
	}
	
	public void setVisibility(final int visibility) {
		this.linearLayoutProgressBar.setVisibility(visibility);
		switch (visibility) {
		case View.VISIBLE:
			this.webViewProgressBar.setVisibility(View.VISIBLE);
	    	// The page is reloaded on every VISIBLE call, even when the indicator is already
	    	// showing.
	    	this.webViewProgressBar.loadUrl("file:///android_asset/toy_anim.html");
	    	/* ( Sets the principal's background transparent ) */
	    	this.webViewProgressBar.setBackgroundColor(Color.TRANSPARENT);
			break;
			
		case View.INVISIBLE:
		case View.GONE:
			// INVISIBLE and GONE both take the WebView out of the layout. Only the layer keeps the
			// exact value passed in.
			this.webViewProgressBar.setVisibility(View.GONE);
		default:
			break;
		}
	}
	
}
