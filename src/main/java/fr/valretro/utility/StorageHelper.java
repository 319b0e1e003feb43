package fr.valretro.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class StorageHelper {

    private static final String DIR_NAME = "data";
    private Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }

    /**
     * getDir creates the private directory if it is missing, under the name prefixed with app_.
     */
    private File getDirectory() {
        ContextWrapper cw = new ContextWrapper(context);
        return cw.getDir(DIR_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sauvegarde la BitMap passée en paramètre dans le dossier défini par DIR_NAME et avec le nom
     * passé en paramètre. Si le fichier existe déjà, il est écrasé.
     * @param bmp BitMap à sauvegarder
     * @param imageName Nom du fichier
     * @return chemin du dossier contenant le fichier
     */
    public String saveToInternalStorage(Bitmap bmp, String imageName) {

        // path to /data/data/yourapp/app_data
        File directory = getDirectory();
        File myFile = new File(directory, imageName);

        FileOutputStream fos;
        try {
            // An existing file with this name is overwritten. Errors are only printed, and the
            // directory path is returned whether or not the write succeeded. PNG is lossless, so
            // the quality of 100 has no effect.
            fos = new FileOutputStream(myFile);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Load the image from internal storage
     * @param imageName nom complet du fichier source
     * @return bitmap source
     * @throws FileNotFoundException
     */
    public Bitmap loadImageFromStorage(String imageName) throws FileNotFoundException {
        File path = getDirectory();
        File f = new File(path, imageName);
        // Throws FileNotFoundException when the file is absent. decodeStream returns null when the
        // data is not a readable image.
        FileInputStream fis = new FileInputStream(f);
        try {
            return BitmapFactory.decodeStream(fis);
        } finally {
            IOUtils.closeQuietly(fis);
        }
    }

    /**
     * Supprime le fichier passé en paramètre
     * @param imageName nom complet du fichier à supprimer
     * @return true si le fichier a été supprimé, false sinon
     */
    public boolean removeFile(String imageName){
        File path = getDirectory();
        File f = new File(path, imageName);
        // Returns false when the file does not exist or cannot be deleted.
        return f.delete();
    }

}
