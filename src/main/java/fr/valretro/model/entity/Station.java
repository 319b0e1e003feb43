/*
 * Describes a station by code, name, coordinates, two flags and an integer mode, plus Dessert
 * entries kept either as JSON or as a list. The two constructors differ only in which dessert form
 * they fill. The getters convert lazily with Gson and cache the result. Each dessert setter clears
 * the other form, so that form is rebuilt from the new value.
 */
package fr.valretro.model.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Station {

    private String code;
    private boolean gareTGV, isTop;
    private int mode;
    private String name;
    /**
     * Longitude comes before latitude here and in both constructors, so callers must pass the
     * coordinates in that order.
     */
    private double longitude, latitude;
    private String jsonDessert;

    private List<Dessert> listDessert;

    /**
     * When the station is built from JSON, the dessert list stays null until getListDessert first
     * parses it, so malformed JSON throws from that getter and not from this constructor.
     */
    public Station(String code, boolean gareTGV, boolean isTop, int mode, String name, double longitude, double latitude, String jsonDessert) {
        this.code = code;
        this.gareTGV = gareTGV;
        this.isTop = isTop;
        this.mode = mode;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.jsonDessert = jsonDessert;
    }

    public Station(String code, boolean gareTGV, boolean isTop, int mode, String name, double longitude, double latitude, List<Dessert> listDessert) {
        this.code = code;
        this.gareTGV = gareTGV;
        this.isTop = isTop;
        this.mode = mode;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.listDessert = listDessert;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isGareTGV() {
        return gareTGV;
    }

    public void setGareTGV(boolean gareTGV) {
        this.gareTGV = gareTGV;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    // JSON and list forms are converted lazily from whichever one was set last
    public String getJsonDessert() {
        if(jsonDessert == null && listDessert != null){
            jsonDessert = new Gson().toJson(listDessert);
        }
        return jsonDessert;
    }

    public void setJsonDessert(String jsonDessert) {
        this.jsonDessert = jsonDessert;
        this.listDessert = null;
    }

    public List<Dessert> getListDessert(){
        if(listDessert == null && jsonDessert != null){
            // The anonymous TypeToken keeps List<Dessert> past erasure, so Gson creates Dessert
            // elements rather than generic maps.
            TypeToken<List<Dessert>> typeToken = new TypeToken<List<Dessert>>(){};
            listDessert = new GsonBuilder().create().fromJson(jsonDessert, typeToken.getType());
        }
        return listDessert;
    }

    /**
     * Editing a list obtained from getListDessert leaves any cached JSON stale; passing the list
     * back through this setter clears that JSON, so the next getJsonDessert serializes the list
     * again.
     */
    public void setListDessert(List<Dessert> listDesser) {
        this.listDessert = listDesser;
        this.jsonDessert = null;
    }
}
