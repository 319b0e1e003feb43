/*
 * Shows a follow-us block with a like button that opens the configured Facebook page URL, and a
 * text showing the page's like count. init adds the block to its parent and binds the views. It
 * then chains two network calls: a token request whose response body yields the token, then a
 * like-count request that uses that token. A network error, or a failure while parsing the token,
 * leaves the count text unchanged.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;
import fr.valretro.model.response.FacebookLikesCount;
import fr.valretro.rest.Api;
import fr.valretro.rest.network.NetworkError;
import fr.valretro.rest.network.NetworkResult;
import fr.valretro.rest.network.ResponseListener;

import okhttp3.ResponseBody;

public class FollowUsBlock extends GenericBlock {

	private Button buttonLike;
	/**
	 * Assigned in init before any request starts, so the count callback can write to it.
	 */
	private TextView  textviewNblikes;
	private Activity activity;
	
	/**
	 * Only sets up the layout and keeps the activity; init adds the block to the parent and wires
	 * it.
	 */
	public FollowUsBlock(Activity activity, LinearLayout layoutParent) {
		
		super(activity,layoutParent, R.layout.layout_block_like);
		this.activity = activity;
	}

	@Override
	public void init(Object obj) {
		addBlockInParentLayout();
		textviewNblikes = (TextView) findViewById(R.id.textviewNblikes);
		buttonLike = (Button) findViewById(R.id.buttonLike);

		//Set listener on buttonLike
		Parameter urlFBParameter = ParameterProcessor.get(context, "url_facebook");
		// Without a url_facebook parameter the button gets no listener, and tapping it does
		// nothing.
		if(urlFBParameter != null) {
			final String url_facebook = urlFBParameter.getValue();
			buttonLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_facebook));
					context.startActivity(browserIntent);
				}
			});
		}

		Api api = new Api(activity);
		api.getFacebookToken(new ResponseListener<ResponseBody>() {

			@Override
			public void onResponse(NetworkResult<ResponseBody> result) {
				if(!(result instanceof NetworkError)) {
					try {
						// The token is the text after the first "=", so "access_token=abc" gives
						// "abc". A body without "=" throws, which is caught, and the count request
						// is then skipped.
						String[] separated = result.getValue().string().split("=");
						executeGetFacebookLikeCountRequest(separated[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void executeGetFacebookLikeCountRequest(String token){
		Api api = new Api(activity);
		api.getFacebookLikeCount(new ResponseListener<FacebookLikesCount>() {

			@Override
			public void onResponse(NetworkResult<FacebookLikesCount> result) {
				// Both an error result and an empty value skip the update, leaving whatever text
				// the layout already shows.
				if(!(result instanceof NetworkError) && result.getValue() != null) {
					textviewNblikes.setText(String.format(activity.getString(R.string.follow_us_nb_likes),result.getValue().getLikes()));
				}
			}
		}, token);
	}
}
