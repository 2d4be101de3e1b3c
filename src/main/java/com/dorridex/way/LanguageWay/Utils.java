/*
 * Static helpers shared across the app: a Typeface loaded from the app assets, checks and flag
 * images keyed by numeric language ID, and a byte-wise line reader. face stays null until
 * initTypeFace has run.
 */
package com.dorridex.way.LanguageWay;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.InputStream;

public class Utils {

    public static Typeface face;

    public static void initTypeFace(AssetManager assets){

        face = Typeface.createFromAsset(assets, "fonts/BNAZANIN.TTF");

    }

    public static boolean isPersianOrArabic(int langID) {

        // Only IDs 1 and 7 match; getFlagFromLangID maps these same IDs to the persian and arabic
        // images.
        return (langID == 7) | (langID == 1);

    }


    public static int getFlagFromLangID(int langID) {

        int imgID = R.drawable.persian;

        // Cases are keyed on langID - 1: langID 2 gives usa and 10 gives china, while 1 or
        // anything outside 2 to 10 keeps persian.
        switch (langID - 1) {

            case 1:
                imgID = R.drawable.usa;
                break;

            case 2:
                imgID = R.drawable.uk;
                break;

            case 3:
                imgID = R.drawable.french;
                break;

            case 4:
                imgID = R.drawable.german;
                break;

            case 5:
                imgID = R.drawable.spanish;
                break;

            case 6:
                imgID = R.drawable.arabic;
                break;

            case 7:
                imgID = R.drawable.turkish;
                break;

            case 8:
                imgID = R.drawable.azer;
                break;

            case 9:
                imgID = R.drawable.china;
                break;

        }

        return imgID;

    }

    /**
     * Skips CR and LF until content starts and stops at the next one, so \r\nabc\r\n yields abc.
     * Each byte becomes one char, and an exhausted stream gives an empty string.
     */
    public static String readLine(InputStream in) {
        StringBuffer b = new StringBuffer();
        try {


            byte[] buffer = new byte[2];
            boolean chReaded = false;
            while (true) {
                // end of stream also ends the line
                if (in.read(buffer, 0, 1) < 0) break;
                if (buffer[0] == '\n' || buffer[0] == '\r') {
                    if (chReaded) break;
                    else continue;
                }
                chReaded = true;
                b.append((char) buffer[0]);
            }
        } catch (Exception ex) {
            // a read error ends the line with what was read so far
        }
        return b.toString();
    }

}
