package fr.valretro.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a file of the assets folder.
 */
public class ReadAsset {

    /**
     * The whole asset as UTF-8 text, or null if it cannot be read.
     */
    public static String read(Context context, String fileName) {
        try {
            return ReaderUtils.readerToString(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }
}
