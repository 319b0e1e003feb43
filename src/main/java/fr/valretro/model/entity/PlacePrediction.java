/*
 * Holds a list of predictions, each with a description and a place_id, as public fields.
 */
package fr.valretro.model.entity;

import java.util.ArrayList;

public class PlacePrediction
{
    public ArrayList<PlacePredictionDetails> predictions;
    public static class PlacePredictionDetails
    {
        public String description;
        public String place_id;
    }
}
