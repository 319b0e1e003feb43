/*
 * Displays one ticket as a row: the layout is inflated on construction, then setBillet fills
 * coach, seat, class marker, ambience icon and passenger name.
 */
package fr.valretro.block;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.model.entity.Billet;

class MyNextTrainComponent extends RelativeLayout {

    // ===========================================================
    // Constructors
    // ===========================================================

    public MyNextTrainComponent(Context context) {
        super(context);
        this.init();
    }

    public MyNextTrainComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        // Inflates the row layout into this view itself, so the findViewById calls below find its
        // children.
        inflate(getContext(), R.layout.layout_component_my_next_train, this);
    }

    public void setBillet(Billet billet) {
        ((TextView) findViewById(R.id.textViewComponentMyNextTrainVoiture)).setText(billet.getVoiture()+"");
        ((TextView) findViewById(R.id.textViewComponentMyNextTrainPlace)).setText(billet.getPlace()+"");

        // The ambience is matched case-insensitively; any other value keeps the layout's default
        // icon.
        if(billet.getAmbiance().toUpperCase().equals("IDZEN")){
            ((ImageView)findViewById(R.id.imageViewComponentMyNextTrainClasse)).setImageResource(R.drawable.ic_idzen);
        }
        // A class below 2 is shown as first class; other classes keep the layout's default class
        // text.
        if(billet.getClasse()<2){ //Premiere classe

            ((TextView) findViewById(R.id.textViewComponentMyNextTrainClasse)).setText("1");
            ((TextView) findViewById(R.id.textViewComponentMyNextTrainClasseInd)).setText("RE");
        }

        String text;
        // A "TBA" name in any case means no named passenger, so the passenger type label is shown
        // instead.
        if (billet.getNomPassager().toUpperCase().equals("TBA")) {
            text = EnumPassengerType.getStringLibelleValue(billet.getPassengerType()).toUpperCase();
        }
        else {
            text = billet.getPrenomPassager() + " " + billet.getNomPassager();
        }
        ((TextView) findViewById(R.id.textViewComponentMyNextTrainPrenomNom)).setText(text.toUpperCase());
    }
}
