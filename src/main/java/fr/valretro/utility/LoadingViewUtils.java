package fr.valretro.utility;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.view.ContentLoadingView;

public abstract class LoadingViewUtils {

	private static final String TAG = LoadingViewUtils.class.getSimpleName();

	/**
	 * Show the loading view for the activity 
	 * @param mActivity The activity where the loading view will be shown
	 */
	public static void show(Activity mActivity) {
		try {
			ContentLoadingView mLoadingView = new ContentLoadingView(mActivity);
		    mLoadingView.setId(R.id.contentLoadingView);
		    mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		    ViewGroup mRootView =  ((ViewGroup) mActivity.getWindow().getDecorView().getRootView());
		    mRootView.addView(mLoadingView);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Show the loading view once the view group has been laid out
	 * @param view The view where the loading view will be shown
	 */
	public static void show(final ViewGroup view) {
		try {
			ViewTreeObserver vto = view.getViewTreeObserver();
			vto.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener () {
				@SuppressWarnings("deprecation")
				public void onGlobalLayout () {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					ContentLoadingView mLoadingView = new ContentLoadingView(view.getContext());
					mLoadingView.setId(R.id.contentLoadingView);
					mLoadingView.setLayoutParams(new LinearLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight()));
					view.addView(mLoadingView);
				}
			});

		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Dismiss the loading view
	 * @param mActivity The activity where we want to dismiss the loading view
	 */
	public static void dismiss(Activity mActivity) {
		try {			
		    ViewGroup mRootView =  ((ViewGroup) mActivity.getWindow().getDecorView().getRootView());
		    mRootView.removeView(mActivity.findViewById(R.id.contentLoadingView));
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Dismiss the loading view
	 * @param view The view group where we want to dismiss the loading view
	 */
	public static void dismiss(ViewGroup view) {
		try {
			view.removeView(view.findViewById(R.id.contentLoadingView));
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}

}
