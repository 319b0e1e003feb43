package fr.valretro.utility;

import android.content.Context;

public class ResourceUtils {
    public static final String STRING = "string";
    public static final String DRAWABLE = "drawable";

    /**
     * Récupere une ressource par son nom
     *
     * @param context the application context.
     * @param name the name of the resource you would like to access.
     * @param defType optional default resource type to find, if "type/" is not included in the name.
     * Can be null to require an explicit type.
     * @return the associated resource identifier.
     */
    public static int getResourceByName(Context context, String name, String defType) {
        // Searches this app's own package. It returns 0 when no resource matches, and 0 is never a
        // valid resource id.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
