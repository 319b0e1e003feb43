/*
 * Drains a Reader one char at a time into a String, which is empty when the reader is empty.
 */
package fr.valretro.utility;

import java.io.IOException;
import java.io.Reader;

public class ReaderUtils {
    public static String readerToString(Reader reader)
            throws IOException {
        String chaine = "", targetString ="" ;
        char s ;
        int intValueOfChar ;
        try {
            while ((intValueOfChar = reader.read()) != -1) {
                s = (char) intValueOfChar ;
                chaine += s ;
                targetString = chaine ;
            }
        } finally {
            // Closes the reader even when read throws.
            reader.close();
        }
        return targetString;
    }
}
