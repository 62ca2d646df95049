/*
 * Reads the handwriting language from the system setting "handwriting_language" and classifies it
 * by its first two letters. getLocaleString chooses between the device's default locale and UK
 * English, depending on whether RMHelper lists that locale.
 */
package com.samsung.android.strokemanager.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.strokemanager.vo.RMHelper;

import java.util.Locale;

public class LanguageUtils {

    /**
     * The two-letter prefixes treated as composite languages.
     */
    private static String[] mLanguage = { "zh", "ko", "ja" };
    private static String CHINESE = "zh";

    public static String getLanguage(Context context) throws IllegalStateException{
        String strLang = Settings.System.getString(context.getContentResolver(), "handwriting_language");
        Log.d("StrokeManager", "Setting Language : " + strLang);

        if( strLang == null) {
            throw new IllegalStateException("Setting Language is not prepared");
        }
        return strLang;
    }

    public static boolean isCompositeLanguage(String strLanguage) {

        if (strLanguage == null)
            return false;
        for (int nIndex = 0; nIndex < mLanguage.length; nIndex++) {
            // subSequence(0, 2) throws StringIndexOutOfBoundsException for a value shorter than
            // two characters, such as "k".
            if (mLanguage[nIndex].equals(strLanguage.subSequence(0, 2))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChineseLanguage(String strLanguage) {
        return (strLanguage != null && CHINESE.equals(strLanguage
                .subSequence(0, 2)));
    }

    public static String getLocaleString(RMHelper rmHelper){
        String uCurrentLanguage = Locale.getDefault().toString();
        String[] langList = rmHelper.getLangList();
        boolean bLocaleIsExist = false;
        for (int i = 0; i < langList.length; i++) {
            // The match must be exact in Locale.toString form, so "en_US" matches only an entry
            // "en_US" and not "en".
            if (uCurrentLanguage.equals(langList[i])) {
                bLocaleIsExist = true;
                uCurrentLanguage = langList[i];
                break;
            }
        }
        if (!bLocaleIsExist) {
            // When nothing matches, the method falls back to "en_GB".
            uCurrentLanguage = Locale.UK.toString();
        }
        return uCurrentLanguage;
    }
}
