/*
 * Mirrors the nested shape result, geometry, location of a details reply, so a JSON mapper can
 * fill its public fields; getLocation walks that chain.
 */
package fr.valretro.model.entity;

/**
 * Plain holder of a Places details reply: result.geometry.location.
 */
public class PlaceDetails
{
    public Result result;

    public Location getLocation()
    {
        // Returns null instead of throwing when result or geometry is missing; a missing location
        // also ends as null.
        return result != null && result.geometry != null ? result.geometry.location : null;
    }

    public static class Result
    {
        public Geometry geometry;
    }

    public static class Geometry
    {
        public Location location;
    }

    public static class Location
    {
        public double lat;
        public double lng;

        public double getLat()
        {
            return lat;
        }

        public double getLng()
        {
            return lng;
        }
    }
}
