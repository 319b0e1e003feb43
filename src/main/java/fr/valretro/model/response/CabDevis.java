/*
 * Models a quote response: a public list of quotes from "listeDevis", each mapping idDevis,
 * montantCourse and duree onto idDevis, price and duration.
 */
package fr.valretro.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CabDevis extends CabBaseReponse {
    @SerializedName("listeDevis")
    public ArrayList<Devis> devis;

    public static class Devis extends CabBaseReponse {
        @SerializedName("idDevis")
        public int idDevis;
        @SerializedName("montantCourse")
        public int price;
        @SerializedName("duree")
        public int duration;
    }
}
