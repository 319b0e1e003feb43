/*
 * Groups SsrActif entries under a label, a display colour and an image URL, keeping the entries
 * either as a JSON string or as a list. One constructor fills the JSON form and the other fills
 * the list form. Each getter builds its form from the other on first call and caches it. Each
 * setter clears the other form, so that form is rebuilt from the new value.
 */
package fr.valretro.model.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SsrByCategory {

    private String libelle, colorDisplay, imageUrl, jsonSsrActif;

    private List<SsrActif> listSsrActif;

    public SsrByCategory(String libelle, String colorDisplay, String imageUrl, String jsonSsrActif) {
        this.libelle = libelle;
        this.colorDisplay = colorDisplay;
        this.imageUrl = imageUrl;
        this.jsonSsrActif = jsonSsrActif;
    }

    public SsrByCategory(String libelle, String colorDisplay, String imageUrl, List<SsrActif> listSsrActif) {
        this.libelle = libelle;
        this.colorDisplay = colorDisplay;
        this.imageUrl = imageUrl;
        this.listSsrActif = listSsrActif;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getColorDisplay() {
        return colorDisplay;
    }

    public void setColorDisplay(String colorDisplay) {
        this.colorDisplay = colorDisplay;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    // JSON and list forms are converted lazily from whichever one was set last
    public String getJsonSsrActif() {
        if(jsonSsrActif == null && listSsrActif != null){
            jsonSsrActif = new Gson().toJson(listSsrActif);
        }
        return jsonSsrActif;
    }

    public void setJsonSsrActif(String jsonSsrActif) {
        this.jsonSsrActif = jsonSsrActif;
        listSsrActif = null;
    }

    public List<SsrActif> getListSsrActif(){
        if(listSsrActif == null && jsonSsrActif != null){
            // An anonymous TypeToken subclass carries the full List<SsrActif> type past erasure,
            // so Gson builds SsrActif elements instead of generic maps.
            TypeToken<List<SsrActif>> typeToken = new TypeToken<List<SsrActif>>(){};
            listSsrActif = new GsonBuilder().create().fromJson(jsonSsrActif, typeToken.getType());
        }
        return listSsrActif;
    }

    /**
     * Mutating a list returned by getListSsrActif does not refresh a JSON string already cached;
     * passing the list back through this setter makes the next getJsonSsrActif serialize it again.
     */
    public void setListSsrActif(List<SsrActif> listSsrActif) {
        this.listSsrActif = listSsrActif;
        this.jsonSsrActif = null;
    }
}
