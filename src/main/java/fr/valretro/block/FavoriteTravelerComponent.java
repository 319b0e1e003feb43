/*
 * Shows one favorite traveler as a row inflated from a layout. The constructors only inflate the
 * layout, and setVoyageur must be called afterwards. It fills the name and the status/birth-date
 * texts from the DTO, then adds a click listener that opens FavoritesTravelersActivity with that
 * traveler attached.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import fr.valretro.R;
import fr.valretro.activity.FavoritesTravelersActivity;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.model.dto.GetVoyageurDTO;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.DateUtils;

import java.util.Date;

class FavoriteTravelerComponent extends RelativeLayout{

	/**
	 * Used by the click handler as the Intent source and cast to Activity, so it must hold an
	 * Activity when the row is tapped.
	 */
	private Context context;
	private GetVoyageurDTO voyageur;
	
	public FavoriteTravelerComponent(Context context){
		super(context);
		this.context = context;
		init();
	}
	public FavoriteTravelerComponent(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	private void init(){
		inflate(getContext(), R.layout.layout_component_favorite_traveler, this);
	}
	public GetVoyageurDTO getVoyageur() {
		return voyageur;
	}
	/**
	 * Also replaces any earlier click listener, so calling it again rebinds the row to the new
	 * traveler. First name and last name are both upper-cased and joined by a space, so "a" and
	 * "b" give "A B".
	 */
	public void setVoyageur(final GetVoyageurDTO voyageur) {
		this.voyageur = voyageur;
		//Set name
		((TypefacedTextView) findViewById(R.id.textViewFavoriteTravelerComponentName)).setText(voyageur.getPrenom().toUpperCase()+" "+voyageur.getNom().toUpperCase());
		//Set status and date of birth
		((TypefacedTextView) findViewById(R.id.textViewFavoriteTravelerComponentDob)).setText(DateUtils.getStatus(voyageur.getDOB().longValue()*1000L)+", né(e) le "+DateUtils.dateToString(new Date(voyageur.getDOB().longValue()*1000L),"dd/MM/yyyy",DateUtils.TIME_ZONE_FRANCE));
		
		//Set onclick
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The traveler travels as the "extra_voyageur" extra, which the launched activity
				// reads to know which traveler to show.
				Intent intentVoyageurPrefereBlock = new Intent(context,FavoritesTravelersActivity.class);
				intentVoyageurPrefereBlock.putExtra("extra_voyageur", voyageur);
				ActivityAnimationUtils.start((Activity) context,intentVoyageurPrefereBlock);
			}
		}); 
	}
}
