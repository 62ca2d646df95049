/*
 * Maps a locale string to the name of a VODB folder. A fixed table groups folder names by their
 * two-letter language prefix, and the constructor loads it into a hash keyed by that prefix.
 * getVODBFolder looks up the first two characters of the requested locale and returns the exact
 * match or the first folder in that row.
 */
package com.samsung.android.strokemanager.vo;

import android.util.Log;

import java.util.HashMap;

public class LanguageInfo {
    
    private HashMap<String, String[]> mVODBInfoHash = new HashMap<String, String[]>();

    
    /**
     * Each row starts with the two-letter key, followed by the folder names for that language;
     * index 1 is the default folder.
     */
    private static String[][] locale_matrix = { { "ar", "ar" },
      { "az", "az_AZ" }, { "bg", "bg_BG" }, { "ca", "ca_ES" }, { "cs", "cs_CZ" },
      { "da", "da_DK" }, { "de", "de_DE" }, { "el", "el_GR" }, { "en", "en_GB", "en_US" },
      { "es", "es_ES", "es_US" }, { "et", "et_EE" }, { "eu", "eu_ES" }, { "fa", "fa_IR" },
      { "fi", "fi_FI" }, { "fr", "fr_CA", "fr_FR" }, { "gl", "gl_ES" }, { "he", "he_IL" },
      { "hr", "hr_HR" }, { "hu", "hu_HU" }, { "hy", "hy_AM" }, { "id", "id_ID" }, { "is", "is_IS" },
      { "it", "it_IT" }, { "ja", "ja_JP" }, { "ka", "ka_GE" }, { "kk", "kk_KZ" }, { "ko", "ko_KR" },
      { "lt", "lt_LT" }, { "lv", "lv_LV" }, { "ms", "ms_MY" }, { "mul", "mul" }, { "nb", "nb_NO" },
      { "nl", "nl_NL" }, { "pl", "pl_PL" }, { "pt", "pt_BR", "pt_PT" }, { "ro", "ro_RO" },
      { "ru", "ru_RU" }, { "sk", "sk_SK" }, { "sl", "sl_SI" }, { "sr", "sr_RS" }, { "sv", "sv_SE" },
      { "th", "th_TH" }, { "tr", "tr_TR" }, { "uk", "uk_UA" }, { "ur", "ur_PK" }, { "vi", "vi_VN" },
      { "zh", "zh_CN", "zh_HK", "zh_TW" } };

    
    
    LanguageInfo() {
        makeLanguageInfoHashMap();
    }

    private void makeLanguageInfoHashMap() {
        for (int i = 0; i < locale_matrix.length; i++) {
            for (int j = 0; j < locale_matrix[i].length; j++) {
                // Each row is stored under its first element, so a lookup returns the whole row,
                // including the key itself.
                mVODBInfoHash.put(locale_matrix[i][0], locale_matrix[i]);
            }
        }
    }


    private String[] getVODBInfoHashMap(String key) {        
        return mVODBInfoHash.get(key);
    }

    /**
     * @param language ("hi_IN", "ko_KR" ...)
     * @return vodb folder name
     */
     public String getVODBFolder(String language) {

        String mLanguageStr = null;
        String mLanguageISO = null;
        mLanguageStr = language;

        // Takes the first two characters, so input shorter than two characters throws
        // StringIndexOutOfBoundsException and null input throws NullPointerException.
        mLanguageISO = mLanguageStr.substring(0, 2);
        Log.d("StrokeManager", "mLanguageStr : " + mLanguageStr);

        String[] res_langCode = getVODBInfoHashMap(mLanguageISO);

        if(res_langCode != null) {
            // VODB has more than two item refer to values of locale_matrix
            if(res_langCode.length != 2) {
                // e.g. "pt_PT" matches its own entry and is returned, while "pt_AO" falls back to
                // "pt_BR"; index 0 is skipped because it holds the key.
                for(int i=1; i<res_langCode.length; i++) {
                    if(mLanguageStr.equals(res_langCode[i])) {
                        return mLanguageStr;                        
                    }
                }
                return res_langCode[1];
            }
            return res_langCode[1];
        } else {
            // Prefixes missing from the table end up here, e.g. "hi" from "hi_IN".
            return "en_GB";
        }
    }

}
