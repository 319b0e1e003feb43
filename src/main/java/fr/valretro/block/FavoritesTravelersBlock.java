package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.FavoritesTravelersActivity;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.model.dto.GetVoyageurDTO;
import fr.valretro.utility.ActivityAnimationUtils;

/**
 * Lists up to six favorite travelers and shows a loading animation until init receives the list.
 */
public class FavoritesTravelersBlock extends GenericBlock {
	private Activity activity;
	public FavoritesTravelersBlock(Activity activity, LinearLayout layoutParent) {
		super(activity, layoutParent, R.layout.layout_block_favorites_travelers);
		this.activity = activity;
		// Called before the findViewById lookups below so that the block's views are in place.
		addBlockInParentLayout();
		//Start progress bar animation
		WebView webViewProgressBar = (WebView) findViewById(R.id.imageViewBlockFavoritesTravelersProgressBar);
		webViewProgressBar.setVisibility(View.VISIBLE);
		// The progress indicator is an HTML animation from the assets played in a WebView. Its
		// background is made transparent so the block shows through.
		webViewProgressBar.loadUrl("file:///android_asset/toy_anim.html");
		webViewProgressBar.setBackgroundColor(Color.TRANSPARENT);
	}
	@Override
	public void init(Object obj) {
		// obj must be a GetVoyageurDTO array or null.
		findViewById(R.id.linearLayoutBlockFavoritesTravelersProgressBar).setVisibility(View.GONE);
		
		//Use the reponse to inflate the travelers block
		GetVoyageurDTO[] voyageurs = (GetVoyageurDTO[]) obj;
		
		
		//if response is not null and not empty
		if (voyageurs != null && voyageurs.length != 0) {
			// Capped at six rows: 10 travelers give 6 rows, 4 give 4. With six or more, the
			// "create new" button is hidden too, otherwise it is shown.
			int nbElems;
			//Create the good number of component if there is more than 5 elements
			if (voyageurs.length >=6){
				nbElems = 6;
			}
			else {
				nbElems = voyageurs.length;
			}
			
			LinearLayout linearLayoutBlockVoyageursPreferes = ((LinearLayout) findViewById(R.id.linearLayoutBlockFavoritesTravelers));
			// Drops earlier rows so that calling init again does not duplicate them.
			linearLayoutBlockVoyageursPreferes.removeAllViews();
			
			
			FavoriteTravelerComponent favoriteTravelerComponent = null;
			//Create the good number of component using an iteration counter
			for (int i = 0; i < nbElems; i++) {
				//Create the traveler component view
				favoriteTravelerComponent = new FavoriteTravelerComponent(context);
				//Set voyageur
				favoriteTravelerComponent.setVoyageur(voyageurs[i]);
				linearLayoutBlockVoyageursPreferes.addView(favoriteTravelerComponent);
			}
			
			//if there is more than 5 elements
			if (voyageurs.length >=6){
				//hide the blue button "create new traveler"
				findViewById(R.id.linearLayoutBlockFavoritesTravelersCreateNew).setVisibility(View.GONE);
			} else {
				findViewById(R.id.linearLayoutBlockFavoritesTravelersCreateNew).setVisibility(View.VISIBLE);
			}
		}
		//Hide the separator because there is no data
		else {
			// With a null or empty list, earlier rows are removed, the "create new" button is shown and the separator is hidden.
			((LinearLayout) findViewById(R.id.linearLayoutBlockFavoritesTravelers)).removeAllViews();
			findViewById(R.id.linearLayoutBlockFavoritesTravelersCreateNew).setVisibility(View.VISIBLE);
			findViewById(R.id.viewBlockFavoritesTravelersLine).setVisibility(View.GONE);
		}
		
		//Goto favorite travelers activity
		findViewById(R.id.buttonBlockFavoritesTravelers).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the list without a traveler extra, unlike a tapped row.
				ActivityAnimationUtils.start(activity, new Intent(context,FavoritesTravelersActivity.class));
			}
		});
		
	}
}
