package fr.valretro.utility;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/** Utilitaire de texte avec des styles spécifiques pour des parties de textes */
public abstract class StyleUtils {

    /** Fonction servant à souligner un objet TextView **/
    public static void underline(TextView textView){
        // The underline flag is ORed in, so the paint flags already set are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /** Change le style d'une partie de caractères */
    public static void changeTextPartStyle(SpannableString text, int start, int end, int typeFace){
        // typeFace is a Typeface style such as BOLD or ITALIC. start is inclusive and end
        // exclusive; a range outside the text throws IndexOutOfBoundsException.
        text.setSpan(new StyleSpan(typeFace), start, end, 0);
    }

    /** Modifie la taille relative d'une partie de caractères */
    public static void changeTextPartSize(SpannableString text, int start, int end, float sizeFactor){
        // The factor is relative to the current size: 1.5 gives 150%, 0.5 gives half.
        text.setSpan(new RelativeSizeSpan(sizeFactor), start, end, 0);
    }

    /** Modifie la couleur d'une partie de caractères */
    public static void changeTextPartColor(SpannableString text, int start, int end, Context context, int colorId){
        // colorId is a color resource id, not a color value; it is resolved to a color right away.
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorId)), start, end, 0);
    }
}
