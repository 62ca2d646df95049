/*
 * Builds the file names and full paths of the recognition resources for a language. The
 * constructor asks RMHelper for a ':'-separated list of resource folders and fills the static
 * pathMap, which maps a language code to its folder. The get...ResourcePath methods then join that
 * folder with a file name from get...ResourceName; a code with no entry gets a default folder
 * under FOLDER_PATH. The AK and LK names follow one set of per-language rules and differ only in
 * their suffix, while the SK name is the code plus a fixed suffix.
 */
package com.samsung.android.strokemanager.vo;

import android.content.Context;

import java.util.HashMap;

public class EngineConfig {
    /**
     * The map is static and rebuilt by every constructor call, so the newest EngineConfig sets the
     * folders that all instances see.
     */
    public static HashMap<String, String> pathMap;
	/**
	 * These fixed file names are returned whole for the three Indian locales and skip the suffix
	 * rules below.
	 */
	private static String ISO_hi_IN_AK = "devanagari-ak-iso.res";
	private static String ISO_hi_IN_LK = "hindi-lk-free.res";
	private static String ISO_mr_IN_AK = "devanagari-ak-iso.res";
	private static String ISO_mr_IN_LK = "marathi-lk-free.res";
	private static String ISO_ta_IN_AK = "tamil-ak-iso.res";
	private static String ISO_ta_IN_LK = "tamil-lk-free.res";

	private String AK_CUR_RES = "-ak-cur.lite.res";	
	private String LK_TEXT_RES = "-lk-text.lite.res";
	private String KOR = "_johab";
	private String CHINESES_GB18030 = "_gb18030";
	private String CHINESES_HKSCS = "_hkscs";
	private String JAPANESE = "_jisx0213";
	private String LATIN_RS = "_Latin_RS";
	private String CHINESES_HK = "zh_HK";
	
	/**
	 * This is the fallback root: a language with no pathMap entry resolves to this prefix plus the
	 * code, e.g. "de_DE" gives "/system/VODB/de_DE".
	 */
	private String FOLDER_PATH = "/system/VODB/";
	
	public EngineConfig(Context ctx,RMHelper rmHelper)
    {
		
        // The map must exist before putLanFolderPath writes into it; the Context argument is not
        // used here.
        pathMap = new HashMap<String, String>();
        putLanFolderPath(rmHelper);
    }
	
	/**
	 * Each special code adds its character-set or region tag before the suffix, e.g. "ja_JP" gives
	 * "ja_JP_jisx0213-ak-cur.lite.res" and "zh_HK" gives "zh_HK_gb18030_hkscs-ak-cur.lite.res".
	 * Any other code, say "fr_FR", gives "fr_FR-ak-cur.lite.res", and because of String.valueOf a
	 * null language gives "null-ak-cur.lite.res".
	 */
	public String getAkResourceName(String language)
    {
		if ("zh_HK".equals(language)){
			return new StringBuilder(String.valueOf(CHINESES_HK)).append(CHINESES_GB18030).append(CHINESES_HKSCS).append(AK_CUR_RES).toString();
		}else if ("zh_CN".equals(language) || "zh_TW".equals(language)){
			return new StringBuilder(String.valueOf(language)).append(CHINESES_GB18030).append(AK_CUR_RES).toString();
		}else if ("ja_JP".equals(language)){
			return new StringBuilder(String.valueOf(language)).append(JAPANESE).append(AK_CUR_RES).toString();
		}else if ("ko_KR".equals(language)){
			return new StringBuilder(String.valueOf(language)).append(KOR).append(AK_CUR_RES).toString();
		}else if ("sr".equals(language)){
			return new StringBuilder(String.valueOf(language)).append(LATIN_RS).append(AK_CUR_RES).toString();
		}else if ("es_US".equals(language)){
			// Only the file name changes for the es_US and vi codes; the folder is still looked up
			// with the code the caller passed.
			return "es_MX" + AK_CUR_RES;
		}else if ("vi".equals(language)){
			return "vi_VN" + AK_CUR_RES;
		}else if ("hi_IN".equals(language)){
			return ISO_hi_IN_AK;
		}else if ("mr_IN".equals(language)){
			return ISO_mr_IN_AK;
		}else if ("ta_IN".equals(language)){
			return ISO_ta_IN_AK;
		}
		
		return new StringBuilder(String.valueOf(language)).append(AK_CUR_RES).toString();
    }
	
	/**
	 * Applies the same cases as getAkResourceName with LK_TEXT_RES as the suffix, e.g. "ko_KR"
	 * gives "ko_KR_johab-lk-text.lite.res" and "sr" gives "sr_Latin_RS-lk-text.lite.res".
	 */
	public String getLkResourceName(String language)
    {
		if ("zh_HK".equals(language)){
			return new StringBuilder(String.valueOf(CHINESES_HK)).append(CHINESES_GB18030).append(CHINESES_HKSCS).append(LK_TEXT_RES).toString();
		}else if ("zh_CN".equals(language) || "zh_TW".equals(language)){
			return new StringBuilder(String.valueOf(language)).append(CHINESES_GB18030).append(LK_TEXT_RES).toString();
		}else if ("ja_JP".equals(language)){
			return new StringBuilder(String.valueOf(language)).append(JAPANESE).append(LK_TEXT_RES).toString();
		}else if ("ko_KR".equals(language)){
			return new StringBuilder(String.valueOf(language)).append(KOR).append(LK_TEXT_RES).toString();
		}else if ("sr".equals(language)){
			return new StringBuilder(String.valueOf(language)).append(LATIN_RS).append(LK_TEXT_RES).toString();
		}else if ("es_US".equals(language)){
			return "es_MX" + LK_TEXT_RES;
		}else if ("vi".equals(language)){
			return "vi_VN" + LK_TEXT_RES;
		}else if ("hi_IN".equals(language)){
			return ISO_hi_IN_LK;
		}else if ("mr_IN".equals(language)){
			return ISO_mr_IN_LK;
		}else if ("ta_IN".equals(language)){
			return ISO_ta_IN_LK;
		}
		
		return new StringBuilder(String.valueOf(language)).append(LK_TEXT_RES).toString();
    }
	
	public String getSkResourceName(String language)
    {
        // There are no special cases here, e.g. "en_US" gives "en_US_sk.res".
        return new StringBuilder(String.valueOf(language)).append("_sk.res").toString();
    }
	
	public String getAkResourcePath(String language)
    {
        // With no map entry, "it_IT" becomes "/system/VODB/it_IT/it_IT-ak-cur.lite.res"; with an
        // entry, the folder part is the provider's folder instead.
        return new StringBuilder(String.valueOf(getLanFolderPath(language))).append('/').append(getAkResourceName(language)).toString();
    }
	
	public String getLkResourcePath(String language)
    {
        return new StringBuilder(String.valueOf(getLanFolderPath(language))).append('/').append(getLkResourceName(language)).toString();
    }
	
	public String getSkResourcePath(String language)
    {
        // Goes through getLanFolderPathForSK, which resolves the folder the same way
        // getLanFolderPath does.
        return new StringBuilder(String.valueOf(getLanFolderPathForSK(language))).append('/').append(getSkResourceName(language)).toString();
    }

	private String getLanFolderPath(String language){
		// Only the exact code is looked up, so "sr" finds nothing when putLanFolderPath stored the
		// folder under "sr_RS", and it resolves to "/system/VODB/sr".
		String languagePath = pathMap.get(language);
		
		if(languagePath == null) 
			languagePath = new StringBuilder(String.valueOf(FOLDER_PATH)).append(language).toString();
		
		return languagePath;
	}
	
	private String getLanFolderPathForSK(String language){
		String languagePath = pathMap.get(language);
		
		if(languagePath == null) 
			languagePath = new StringBuilder(String.valueOf(FOLDER_PATH)).append(language).toString();
		
		return languagePath;
	}
	
	/**
	 * Splits the provider string on ':' and takes the last '/' segment of each entry as its folder
	 * name, e.g. "/x/en_US:/x/ko_KR" maps "en_US" to "/x/en_US" and "ko_KR" to "/x/ko_KR". An
	 * empty string splits into one empty name that matches no branch, so the map stays empty and
	 * every lookup falls back to FOLDER_PATH.
	 */
	public void putLanFolderPath(RMHelper rmHelper){
		
		int numPath;
    	String langPathStr = rmHelper.getLangPath();
		String langPath[] = langPathStr.split(":");
		numPath = langPath.length;
		String[] lang = new String[numPath];
		
		for (int idx = 0; idx < numPath; idx++){
			String arry[] = langPath[idx].split("/");
			lang[idx] = arry[arry.length-1];
		}
		
		for (int idx = 0; idx < numPath; idx++){
			// The branches are tested top to bottom by substring and only the first hit is stored,
			// so any folder name containing "ar" is filed under "ar". A later folder for the same
			// key overwrites the earlier one.
			if (lang[idx].contains("ar")){
				pathMap.put("ar", langPath[idx]);
			} else if (lang[idx].contains("az_AZ")) {
				pathMap.put("az_AZ",langPath[idx]);
			} else if(lang[idx].contains("bg_BG")) {
				pathMap.put("bg_BG",langPath[idx]);
			} else if(lang[idx].contains("ca_ES")) {
				pathMap.put("ca_ES",langPath[idx]);
			} else if(lang[idx].contains("cs_CZ")) {
				pathMap.put("cs_CZ",langPath[idx]);
			} else if(lang[idx].contains("da_DK")) {
				pathMap.put("da_DK",langPath[idx]);
			} else if(lang[idx].contains("de_DE")) {
				pathMap.put("de_DE",langPath[idx]);
			} else if(lang[idx].contains("el_GR")) {
				pathMap.put("el_GR",langPath[idx]);
			} else if(lang[idx].contains("en_GB")) {
				pathMap.put("en_GB",langPath[idx]);
			} else if(lang[idx].contains("en_US")) {
				pathMap.put("en_US",langPath[idx]);
			} else if(lang[idx].contains("es_ES")) {
				pathMap.put("es_ES",langPath[idx]);
			} else if(lang[idx].contains("es_US")) {
				pathMap.put("es_US",langPath[idx]);
			} else if(lang[idx].contains("et_EE")) {
				pathMap.put("et_EE",langPath[idx]);
			} else if(lang[idx].contains("eu_ES")) {
				pathMap.put("eu_ES",langPath[idx]);
			} else if(lang[idx].contains("fa_IR")) {
				pathMap.put("fa_IR",langPath[idx]);
			} else if(lang[idx].contains("fi_FI")) {
				pathMap.put("fi_FI",langPath[idx]);
			} else if(lang[idx].contains("fr_CA")) {
				pathMap.put("fr_CA",langPath[idx]);
			} else if(lang[idx].contains("fr_FR")) {
				pathMap.put("fr_FR",langPath[idx]);
			} else if(lang[idx].contains("gl_ES")) {
				pathMap.put("gl_ES",langPath[idx]);
			} else if(lang[idx].contains("he_IL")) {
				pathMap.put("he_IL",langPath[idx]);
			} else if(lang[idx].contains("hr_HR")) {
				pathMap.put("hr_HR",langPath[idx]);
			} else if(lang[idx].contains("hu_HU")) {
				pathMap.put("hu_HU",langPath[idx]);
			} else if(lang[idx].contains("hy_AM")) {
				pathMap.put("hy_AM",langPath[idx]);
			} else if(lang[idx].contains("id_ID")) {
				pathMap.put("id_ID",langPath[idx]);
			} else if(lang[idx].contains("is_IS")) {
				pathMap.put("is_IS",langPath[idx]);
			} else if(lang[idx].contains("it_IT")) {
				pathMap.put("it_IT",langPath[idx]);
			} else if(lang[idx].contains("ja_JP")) {
				pathMap.put("ja_JP",langPath[idx]);
			} else if(lang[idx].contains("ka_GE")) {
				pathMap.put("ka_GE",langPath[idx]);
			} else if(lang[idx].contains("kk_KZ")) {
				pathMap.put("kk_KZ",langPath[idx]);
			} else if(lang[idx].contains("ko_KR")) {
				pathMap.put("ko_KR",langPath[idx]);
			} else if(lang[idx].contains("lt_LT")) {
				pathMap.put("lt_LT",langPath[idx]);
			} else if(lang[idx].contains("lv_LV")) {
				pathMap.put("lv_LV",langPath[idx]);
			} else if(lang[idx].contains("ms_MY")) {
				pathMap.put("ms_MY",langPath[idx]);
			} else if(lang[idx].contains("nb_NO")) {
				pathMap.put("nb_NO",langPath[idx]);
			} else if(lang[idx].contains("nl_NL")) {
				pathMap.put("nl_NL",langPath[idx]);
			} else if(lang[idx].contains("pl_PL")) {
				pathMap.put("pl_PL",langPath[idx]);
			} else if(lang[idx].contains("pt_BR")) {
				pathMap.put("pt_BR",langPath[idx]);
			} else if(lang[idx].contains("pt_PT")) {
				pathMap.put("pt_PT",langPath[idx]);
			} else if(lang[idx].contains("ro_RO")) {
				pathMap.put("ro_RO",langPath[idx]);
			} else if(lang[idx].contains("ru_RU")) {
				pathMap.put("ru_RU",langPath[idx]);
			} else if(lang[idx].contains("sk_SK")) {
				pathMap.put("sk_SK",langPath[idx]);
			} else if(lang[idx].contains("sl_SI")) {
				pathMap.put("sl_SI",langPath[idx]);
			} else if(lang[idx].contains("sr_RS")) {
				pathMap.put("sr_RS",langPath[idx]);
			} else if(lang[idx].contains("sv_SE")) {
				pathMap.put("sv_SE",langPath[idx]);
			} else if(lang[idx].contains("th_TH")) {
				pathMap.put("th_TH",langPath[idx]);
			} else if(lang[idx].contains("tr_TR")) {
				pathMap.put("tr_TR",langPath[idx]);
			} else if(lang[idx].contains("uk_UA")) {
				pathMap.put("uk_UA",langPath[idx]);
			} else if(lang[idx].contains("ur_PK")) {
				pathMap.put("ur_PK",langPath[idx]);
			} else if(lang[idx].contains("vi_VN")) {
				pathMap.put("vi_VN",langPath[idx]);
			} else if(lang[idx].contains("zh_CN")) {
				pathMap.put("zh_CN",langPath[idx]);
			} else if(lang[idx].contains("zh_HK")) {
				pathMap.put("zh_HK",langPath[idx]);
			} else if(lang[idx].contains("zh_TW")) {
				pathMap.put("zh_TW",langPath[idx]);
			} else if(lang[idx].contains("hi_IN")) {
				pathMap.put("hi_IN",langPath[idx]);
			} else if(lang[idx].contains("mr_IN")) {
				pathMap.put("mr_IN",langPath[idx]);
			} else if(lang[idx].contains("ta_IN")) {
				pathMap.put("ta_IN",langPath[idx]);
			}
		}
	}
}
