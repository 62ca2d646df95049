/*
 * Decides, one named feature at a time, whether a gallery feature applies on the running device;
 * each FeatureNames constant maps to a nested Feature subclass whose isEnabled(Context) returns
 * the answer. createFeatureInstance builds the nested class's binary name from the constant's text
 * and loads it by reflection, so each nested class must be named Feature plus that text and have a
 * no-argument constructor. Most checks compare the product name, sales code or country code
 * against fixed prefix or exact-match lists; these three values are read from system properties
 * once, when the class is initialized. Other checks ask CscFeature, FloatingFeature, the
 * PackageManager, the sensor service, system settings or PersonaManager. Many checks call
 * GalleryFeature.isEnabled with another constant, so one feature's result can depend on another's.
 */
package com.sec.samsung.collage.features;

import static com.sec.samsung.collage.features.FeatureNames.*;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersonaManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.secutil.Log;

import com.samsung.android.feature.FloatingFeature;
import com.sec.android.app.CscFeature;
import com.sec.android.gallery3d.util.GalleryUtils;
import com.sec.samsung.collage.app.imagenote.photonote.PhotoNoteUtils;

import java.io.File;
import java.util.List;

class FeatureClassSet {
    /**
     * Used only by FeatureUseDownloadableHelp, as the tag for its log line.
     */
    private static final String  TAG = FeatureClassSet.class.getSimpleName();
    /**
     * Builds "com.sec.samsung.collage.features.FeatureClassSet$Feature". The '$' separator is the
     * binary-name form that Class.forName needs for a nested class; a '.' there would not resolve.
     */
    private static final String  FEATURE_CLASS_PREFIX = FeatureClassSet.class.getPackage().getName() + '.' + FeatureClassSet.class.getSimpleName() + "$Feature";
    /**
     * Product name matched by most checks, mostly with case-sensitive startsWith and sometimes
     * with exact equals. Read once at class initialization, so later changes to the property are
     * not seen here.
     */
    private static final String mProductName = SystemProperties.get("ro.product.name");
    /**
     * Sales code, compared case-insensitively by isATTFamily, isKORFamily and the "VZW" and "ATT"
     * checks. FeatureIsChn and FeatureUseCmcc read the same property again instead of using this
     * field, and they compare it with case-sensitive equals.
     */
    private static final String mSalesCode = SystemProperties.get("ro.csc.sales_code");
    /**
     * Country code, compared case-insensitively against "USA" and "CHINA". FeatureUseWeatherNews
     * reads the property again and matches "JP" exactly.
     */
    private static final String mCountryCode = SystemProperties.get("ro.csc.country_code");

    private static PackageManager mPackageManager = null;

    /**
     * Appends the constant's toString() text to the prefix, so a constant whose text is "IsTablet"
     * loads FeatureClassSet$FeatureIsTablet. A new object is created on every call, and nothing is
     * cached here. If a nested class is renamed, nothing fails at compile time; the call throws
     * ClassNotFoundException at runtime.
     */
    Feature createFeatureInstance(FeatureNames featureName)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        String className = FEATURE_CLASS_PREFIX + featureName.toString();
        // Lookup is by string, so the nested class must keep exactly the name Feature plus the
        // constant's text, with the same case.
        Class<?> klass = Class.forName(className);
        // newInstance runs the no-argument constructor; the three USE_PREFERENCE classes pass that
        // type up through theirs. A class that is not a Feature subclass would throw
        // ClassCastException at this cast.
        return (Feature) klass.newInstance();
    }

    /**
     * Matches the sales codes "ATT" and "AIO" in any letter case, so "att" also matches. Only the
     * three FeatureUseATT_ classes call this.
     */
    private static boolean isATTFamily() {
        return mSalesCode.equalsIgnoreCase("ATT")
                || mSalesCode.equalsIgnoreCase("AIO");
    }

    /**
     * Matches the sales codes "SKT", "KTT" and "LGT", ignoring case. Used by FeatureUseAccuWeather
     * and FeatureUseOMADrmSkip.
     */
    public static boolean isKORFamily() {
        return mSalesCode.equalsIgnoreCase("SKT")
                || mSalesCode.equalsIgnoreCase("KTT") || mSalesCode.equalsIgnoreCase("LGT");
    }

    /**
     * The result comes straight from the CscFeature enable flag for this key; no device list is
     * consulted.
     */
    static class FeatureAddAutoRotationIcon extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return CscFeature
                    .getInstance().getEnableStatus("CscFeature_Gallery_AddAutoRotationIcon");
        }
    }
    /**
     * True for names starting with any of nine prefixes. FeatureUseGetDirection tests the same
     * nine and negates the result, so on any device exactly one of the two is true.
     */
    static class FeatureCMCCModel extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mProductName.startsWith("jaltezm")
                    || mProductName.startsWith("jfltezm")
                    || mProductName.startsWith("delos3gzm")
                    || mProductName.startsWith("t0voltezm")
                    || mProductName.startsWith("jfltecsfbzm")
                    || mProductName.startsWith("t0ltezm")
                    || mProductName.startsWith("melius3gzm")
                    || mProductName.startsWith("baffinvetd3gzm")
                    || mProductName.startsWith("cs03ltezm");
        }
    }

    /**
     * Any CSC value that contains "thumbnail" anywhere in it enables this, because contains is a
     * substring test rather than an equality test.
     */
    static class FeatureChangePicasaSyncTypeToThumb extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return CscFeature.getInstance()
                    .getString("CscFeature_Gallery_DefSyncSize4Picasa")
                    .contains("thumbnail");
        }
    }
    /**
     * A single prefix test; any product name that begins with "chagall" qualifies.
     */
    static class FeatureClearByColorInTimeline extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mProductName.startsWith("chagall");
        }
    }
    /**
     * The result depends on IsTablet: a tablet gets false, and any other device gets true from the
     * product-name chain below.
     */
    static class FeatureDefaultRotationPhoneType extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            if (GalleryFeature.isEnabled(IsTablet)) {
                return false;
            } else {
                if (mProductName.startsWith("santos7")) {
                    return true;
                } else if (mProductName.startsWith("lt01")) {
                    return true;
                } else if (mProductName.startsWith("millet")) {
                    return true;
                } else if (mProductName.startsWith("mondrian")) {
                    return true;
                } else if (mProductName.startsWith("degas")) {
                    return true;
                } else if (mProductName.startsWith("lt02")) {
                    return true;
                } else {
                    return true;
                }
            }
        }
    }
    /**
     * Mixes the two kinds of test. "hltexx" must match the whole name, so "hltexxfoo" fails, while
     * any name that begins with "flte" or "ks01lte" passes.
     */
    static class FeatureDisableHwAccelerationforImgaeNote extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            if (mProductName.startsWith("ks01lte")
                    || mProductName.equals("hltexx")
                    || mProductName.equals("hlteuc")
                    || mProductName.equals("hltevj")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    ||mProductName.startsWith("flte")
                    || mProductName.equals("hlteztu")) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Only names beginning with "kona3g" or "konaltexx" qualify; for example "konawifixx" does
     * not.
     */
    static class FeatureDisableKnoxMenuOptions extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            if (mProductName.startsWith("kona3g")
                    || mProductName.startsWith("konaltexx")) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * True for names beginning with "cs023g" or "cs03ltezm"; every other device gets false.
     */
    static class FeatureDisableMenuHide extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            if (mProductName.startsWith("cs023g")
                    || mProductName.startsWith("cs03ltezm")) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Starts from the CSC flag, and IsSPCEnabled can only turn the result on. When SPC is enabled
     * the result is true whatever the CSC says.
     */
    static class FeatureDisableMenuSeaAsContact extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = CscFeature.getInstance().getEnableStatus("CscFeature_Gallery_DisableMenuSetAsContact");
            if (GalleryFeature.isEnabled(IsSPCEnabled)) {
                res = true;
            }
            return res;
        }
    }
    /**
     * Read directly from the CscFeature flag; the device name plays no part.
     */
    static class FeatureDisableMenuShareViaMsg extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return CscFeature.getInstance().getEnableStatus("CscFeature_Gallery_DisableMenuShareViaMsg");
        }
    }
    /**
     * Tablets and phones are tested against different properties: tablets use the country code,
     * phones the sales code.
     */
    static class FeatureDisableNoItemBubblePopup extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            // Tablet branch: any country code other than "USA" (ignoring case) gives true, so a
            // tablet with country "usa" gets false.
            if (GalleryFeature.isEnabled(IsTablet)) {
                if (!mCountryCode.equalsIgnoreCase("USA")) {
                    res = true;
                }
            } else {
                // Phone branch: any sales code other than "ATT" gives true; note that "AIO", which
                // isATTFamily accepts, still gives true here.
                if (!mSalesCode.equalsIgnoreCase("ATT")) {
                    res = true;
                }
            }
            return res;
        }
    }
    /**
     * isEnabled returns false for every device and ignores the context.
     */
    static class FeatureDisableShowMap extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureDisableTileDecodingInActiveRange extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * These broad prefixes catch whole families; for example "baffin" covers every name beginning
     * with it, including "baffinlite" and "baffinvetd3gzm".
     */
    static class FeatureDisableUseResizeLargeThumbnail extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("crater")
                    || mProductName.startsWith("serrano")
                    || mProductName.startsWith("logan")
                    || mProductName.startsWith("delos3gzm")
                    || mProductName.startsWith("lt01")
                    || mProductName.startsWith("garda")
                    || mProductName.startsWith("baffin")
                    || mProductName.startsWith("s2ve")
                    || mProductName.startsWith("mproject")
                    || mProductName.startsWith("cs02")
                    || mProductName.startsWith("wilcox")
                    || mProductName.startsWith("cane")
                    || mProductName.startsWith("skomerxx")) ? true : false;
        }
    }
    /**
     * Both "baffinvetd3gzm" and "baffinvetd3gzc" are listed, so a name beginning "baffinvetd3g"
     * followed by anything else does not match.
     */
    static class FeatureDisableUseXivLargeThumbnail extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("espresso10")
                   || mProductName.startsWith("baffinvetd3gzm")
                   || mProductName.startsWith("baffinvetd3gzc")
                   || mProductName.startsWith("klte")
                   || mProductName.startsWith("k3g")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureFaceTagDefaultValue extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureHasOCR extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Same three prefixes as FeatureUseHideChangePlayerText plus the IsSCAMEnabled result, so a
     * device can get true here and false there.
     */
    static class FeatureHideChangePlayerText extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mProductName.startsWith("melius")
                    || GalleryFeature.isEnabled(IsSCAMEnabled)
                    || mProductName.startsWith("lt02") 
                    || mProductName.startsWith("goya");
        }
    }

    /**
     * Fixed at false for every device.
     */
    static class FeatureIsAvatarEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }

    /**
     * The null test comes first so that startsWith is never called on a null name.
     */
    static class FeatureIsBaffinRDEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) &&
                    mProductName.startsWith("baffinrdzm"));
        }
    }

    /**
     * Guarded against a null name; true for names beginning with "cs02", which also covers
     * "cs02ve" and "cs023g" names.
     */
    static class FeatureIsCS02Enabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) && mProductName.startsWith("cs02"));
        }
    }

    /**
     * Guarded against a null name; matches the "cs03ltezm" prefix only.
     */
    static class FeatureIsCS03lteEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) &&
                    mProductName.startsWith("cs03ltezm"));
        }
    }

    /**
     * Guarded against a null name; any name beginning with "cane" qualifies.
     */
    static class FeatureIsCaneEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) && mProductName.startsWith("cane"));
        }
    }

    /**
     * Reads the sales-code property again on each call rather than using mSalesCode, and compares
     * it with case-sensitive equals against five exact codes. FeatureUseBaidu,
     * FeatureUseChnUsageAlertPopup and FeatureUseViewStub depend on this result through
     * GalleryFeature.
     */
    static class FeatureIsChn extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return "CHN".equals(SystemProperties.get("ro.csc.sales_code"))
                    || "CHM".equals(SystemProperties.get("ro.csc.sales_code"))
                    || "CHC".equals(SystemProperties.get("ro.csc.sales_code"))
                    || "CHU".equals(SystemProperties.get("ro.csc.sales_code"))
                    || "CTC".equals(SystemProperties.get("ro.csc.sales_code"));
        }
    }

    /**
     * Short prefixes such as "m0" and "c1" match every name that starts with those two characters,
     * while "SC-02F", "loganreltedv" and similar entries must match the whole name.
     */
    static class FeatureIsDeleteIconDisabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            if (mProductName.startsWith("jflte")
                    || mProductName.startsWith("jalte")
                    || mProductName.startsWith("jfvelte")
                    || mProductName.startsWith("jfve3g")
                    || mProductName.startsWith("ja3g")
                    || mProductName.startsWith("serrano")
                    || mProductName.startsWith("jactive")
                    || mProductName.startsWith("SC-04E")
                    || mProductName.startsWith("jftdd")
                    || mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.equals("SC-02F")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.startsWith("flte")
                    || mProductName.equals("loganreltedv")
                    || mProductName.equals("m3dv")
                    || mProductName.equals("loganreltexx")
                    || mProductName.equals("mprojectqltexx")
                    || mProductName.startsWith("wilcoxltexx")
                    || mProductName.startsWith("htdlte")
                    || mProductName.startsWith("t0lte")
                    || mProductName.startsWith("m0")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("c1")
                    || mProductName.startsWith("superiorlte")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Every name matching this also matches FeatureIsEspressoEnabled, whose prefix "espresso" is
     * shorter.
     */
    static class FeatureIsEspresso10Enabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) &&
                    mProductName.startsWith("espresso10"));
        }
    }

    /**
     * Broad prefix that includes the "espresso10" names; several other checks in this set exclude
     * the same prefix.
     */
    static class FeatureIsEspressoEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) &&
                    mProductName.startsWith("espresso"));
        }
    }

    /**
     * The same nine prefixes open the list in FeatureIsDeleteIconDisabled.
     * FeatureUseCustomContentToDisplayDialog reads this result through GalleryFeature.
     */
    static class FeatureIsJEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("jflte")
                    || mProductName.startsWith("jalte")
                    || mProductName.startsWith("jfvelte")
                    || mProductName.startsWith("jfve3g")
                    || mProductName.startsWith("ja3g")
                    || mProductName.startsWith("serrano")
                    || mProductName.startsWith("jactive")
                    || mProductName.startsWith("SC-04E")
                    || mProductName.startsWith("jftdd")) ? true : false;
        }
    }

    /**
     * Reads the "version" string from the KNOX info bundle. Putting the literal first means a
     * missing key, which returns null, gives false instead of throwing.
     */
    static class FeatureIsKNOX2 extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return "2.0".equals(PersonaManager.getKnoxInfoForApp(context).getString("version"));
        }
    }

    /**
     * True only when the version is "2.0" and the bundle's "isSupportMoveTo" value is exactly the
     * string "true"; every other version, including "1.0", ends at false.
     */
    static class FeatureIsKNOXInstallMode extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            Bundle resultBundle = PersonaManager.getKnoxInfoForApp(context);
            String ver = resultBundle.getString("version");
            if ("2.0".equals(ver)) {
                // Case-sensitive string test, so a stored "True" would not enable install mode.
                if ("true".equals(resultBundle.getString("isSupportMoveTo"))) {
                    res = true;
                }
            } else if ("1.0".equals(ver)) {
                res = false;
            }
            return res;
        }
    }

    /**
     * Fixed at false for every device.
     */
    static class FeatureIsLognlifemodeEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }

    /**
     * The decision is made by FeatureProperties.isCameraPhone from the context and the cached
     * product name. UseMultiplier, Use3DViewMode, UsePhotoSignature and UseSCamDetails consume it.
     */
    static class FeatureIsMEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return FeatureProperties.isCameraPhone(context, mProductName);
        }
    }
    /**
     * Guarded against a null name; matches the "melius" prefix.
     */
    static class FeatureIsMelius extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) && mProductName.startsWith("melius"));
        }
    }

    /**
     * Guarded against a null name; matches the "ms013gzm" prefix.
     */
    static class FeatureIsMs013gzmEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) &&
                    mProductName.startsWith("ms013gzm"));
        }
    }

    /**
     * Five "h3g" variants; a plain "h3gxx" name does not match because each entry needs its full
     * suffix.
     */
    static class FeatureIsNoteModel extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("h3gzm")
                    || mProductName.startsWith("h3gduoszn")
                    || mProductName.startsWith("h3gzc")
                    || mProductName.startsWith("h3gduosctc")
                    || mProductName.startsWith("h3gzn"))  ? true : false;
        }
    }

    /**
     * Guarded against a null name; also true for "p4notewifi" names, since they share the prefix.
     */
    static class FeatureIsP4NoteEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) && mProductName.startsWith("p4note"));
        }
    }

    /**
     * True for names beginning with any listed prefix; for example "lt02" covers every lt02
     * variant.
     */
    static class FeatureIsPortraitTablet extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            if (mProductName.startsWith("lt01")
                    || mProductName.startsWith("lt02")
                    ||  mProductName.startsWith("konawifixx")
                    ||  mProductName.startsWith("konaltexx")
                    ||  mProductName.startsWith("espressorfxx")
                    ||  mProductName.startsWith("espressowifixx")
                    ||  mProductName.startsWith("millet")
                    ||  mProductName.startsWith("klimt")
                    ||  mProductName.startsWith("goya")
                    ||  mProductName.startsWith("mondrian")
                    ||  mProductName.startsWith("kona3g")
                    ||  mProductName.startsWith("degas")
                    || mProductName.startsWith("konalte")
                    || mProductName.startsWith("konawifi")
                    || mProductName.startsWith("rubens")) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The decision is made by FeatureProperties.isCamera from the context and product name;
     * HideChangePlayerText, UseMultiplier, UsePanoramaSlideshow and UsePhotoSignature read it.
     */
    static class FeatureIsSCAMEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return FeatureProperties.isCamera(context, mProductName);
        }
    }

    /**
     * Fixed at false here. Many features in this set negate IsSPCEnabled or OR it in through
     * GalleryFeature, so this value gates all of them.
     */
    static class FeatureIsSPCEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }

    /**
     * Guarded against a null name; every "santos" variant qualifies.
     */
    static class FeatureIsSantosEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) &&
                    mProductName.startsWith("santos"));
        }
    }

    /**
     * Guarded against a null name; matches every name beginning with "serrano", including
     * "serranods".
     */
    static class FeatureIsSerranoEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) &&
                    mProductName.startsWith("serrano"));
        }
    }

    /**
     * No null guard here; a name starting with "sf2wifi" gives true.
     */
    static class FeatureIsSf2WiFiModel extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mProductName.startsWith("sf2wifi");
        }
    }

    /**
     * The decision is made by FeatureProperties.isTablet. Many checks here branch on IsTablet, so
     * it drives tablet-versus-phone behaviour across the set.
     */
    static class FeatureIsTablet extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return FeatureProperties.isTablet(context, mProductName);
        }
    }

    /**
     * A missing ConnectivityManager makes the result false, so the device is then treated as not
     * Wi-Fi-only. Otherwise the result is true only when the mobile network type is not supported.
     */
    static class FeatureIsWifiOnlyModel extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            ConnectivityManager mConnMgr =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return (mConnMgr != null && !mConnMgr.isNetworkSupported(ConnectivityManager.TYPE_MOBILE));
        }
    }

    /**
     * Guarded against a null name; the prefix tested is "wilcox3gzm".
     */
    static class FeatureIsWilcoxds3gzmEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) &&
                    mProductName.startsWith("wilcox3gzm"));
        }
    }

    /**
     * Guarded against a null name; the prefix tested is "wilcoxdszn".
     */
    static class FeatureIsWilcoxdsznEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return ((mProductName != null) &&
                    mProductName.startsWith("wilcoxdszn"));
        }
    }
    /**
     * The null test guards the whole parenthesized OR chain. Inside it, entries such as "SC-01F"
     * must match exactly, while entries like "m3" and "lt02" match as prefixes.
     */
    static class FeatureIsWrongOrientationFromCamera extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mProductName != null && (mProductName.startsWith("mondrianlte")
                    || mProductName.startsWith("mondrianwifi")
                    || mProductName.startsWith("hlte") || mProductName.startsWith("viennalte")
                    || mProductName.startsWith("picassowifi") || mProductName.startsWith("v1awifi")
                    || mProductName.startsWith("picassolte") || mProductName.startsWith("t0lte")
                    || mProductName.startsWith("jflte") || mProductName.startsWith("lt03")
                    || mProductName.startsWith("ks01lte") || mProductName.startsWith("lt01wifi")
                    || mProductName.startsWith("santos10wifi") 
                    || mProductName.startsWith("mproject")
                    || mProductName.startsWith("lt01lte")
                    || mProductName.startsWith("jactivelte") 
                    || mProductName.startsWith("melius")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("p4notewifi")
                    || mProductName.startsWith("p4note")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SC-02F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-04E")
                    || mProductName.startsWith("serrano")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("m3")
                    || mProductName.startsWith("lt02"));
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureKNOXUse extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    static class FeatureMmsEnabled extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            if (CscFeature.getInstance().getEnableStatus("CscFeature_Message_DisableMMS")) {
            }
            if (mProductName.startsWith("picassowifi")
                    || mProductName.startsWith("v1awifi")
                    || mProductName.startsWith("v2wifi")
                    || mProductName.startsWith("mondrianwifi")
                    || mProductName.startsWith("milletwifi")
                    || mProductName.startsWith("matissewifi")
                    || mProductName.startsWith("degaswifi")
                    || mProductName.startsWith("lt03wifi")
                    || mProductName.startsWith("viennalteatt")
                    || mProductName.startsWith("viennaltevzw")
                    || mProductName.startsWith("matisselteuc")
                    || mProductName.startsWith("matisseltevzw")
                    || mProductName.startsWith("matisselteusc")
                    || mProductName.startsWith("milletlteuc")
                    || mProductName.startsWith("milletltevzw")
                    || mProductName.startsWith("konawifi")
                    || mProductName.startsWith("lt01wifi")
                    || mProductName.startsWith("lt02wifi")
                    || mProductName.startsWith("p4notewifi")
                    || mProductName.startsWith("santos10wifi")) {
            } else if (mProductName.startsWith("milletltevl")) {
            }
            return true;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureNearbyDemoForSProject extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Follows IsTablet directly; FeatureUseNewTimeLineTag computes the same value under a
     * different constant.
     */
    static class FeatureNewTimeLineTag extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return GalleryFeature.isEnabled(IsTablet) ? true : false;
        }
    }
    /**
     * True for every country code except "USA", compared without regard to case.
     */
    static class FeatureNoUseCopytoClipboardInDetailview extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !mCountryCode.equalsIgnoreCase("USA"); 
        }
    }
    /**
     * The negation makes this true on every device except names starting with one of the eleven
     * prefixes; for example "santos10wifi" gives false.
     */
    static class FeatureNotUseScreenMirroring extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !(mProductName.startsWith("ms013g")
                    || mProductName.startsWith("cs02ve")
                    || mProductName.startsWith("baffin")
                    || mProductName.startsWith("craterq3gzm")
                    || mProductName.startsWith("golden")
                    || mProductName.startsWith("lt02")
                    || mProductName.startsWith("degaswifi")
                    || mProductName.startsWith("degas3g")
                    || mProductName.startsWith("santos")
                    || mProductName.startsWith("s3ve3g")
                    || mProductName.startsWith("ms01lte"));
        }
    }
    /**
     * True for the listed names; "SC-01F", "SCL22" and "SC-02F" must match the whole name, while
     * the rest are prefixes.
     */
    static class FeatureNotUseSpiral extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            if (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("lt03")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("ms01")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("klimt")
                    || mProductName.startsWith("rubens")) {
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * The inverse of the IsKNOX result as GalleryFeature reports it.
     */
    static class FeatureSoundSceneDefaultValue extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsKNOX);
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureSupportKnoxMove extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Three prefixes; a "ja3g" name matches whatever follows it.
     */
    static class FeatureTranslateGlTextCanvas extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("trelte")
                    || mProductName.startsWith("jflte")
                    || mProductName.startsWith("ja3g"));
        }
    }
    /**
     * True for listed prefixes and four exact names; "SC-04E" here must match the whole name,
     * although FeatureIsJEnabled tests it as a prefix.
     */
    static class FeatureUse3DPanorama extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("jalte")
                    || mProductName.startsWith("jfvelte")
                    || mProductName.startsWith("jfve3g")
                    || mProductName.startsWith("jactive")
                    || mProductName.startsWith("ks01lte")
                    || mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.equals("SC-04E")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("jsglte")) ? true : false;
        }
    }
    /**
     * True everywhere except four prefixes. Other "ja3g" names, such as "ja3gxx", are not
     * excluded, because only "ja3gduosctc" and "ja3gzs" are listed.
     */
    static class FeatureUse3DTour extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !(mProductName.startsWith("ja3gduosctc")
                    || mProductName.startsWith("ja3gzs")
                    || mProductName.startsWith("jftdd")
                    || mProductName.startsWith("jflte"));
        }
    }
    /**
     * Any one of three conditions is enough: a tablet, a screen that passes GalleryUtils.isOverHD,
     * or IsMEnabled.
     */
    static class FeatureUse3DViewMode extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (GalleryFeature.isEnabled(IsTablet) || GalleryUtils.isOverHD(context) || GalleryFeature.isEnabled(IsMEnabled)) ? true : false;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUse9by9CropHandler extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * isATTFamily accepts "ATT" or "AIO" in any case; the two ATT_ features that follow share
     * exactly this test.
     */
    static class FeatureUseATT_DateTag extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (FeatureClassSet.isATTFamily()) ? true : false;
        }
    }
    /**
     * Same ATT-family test as FeatureUseATT_DateTag.
     */
    static class FeatureUseATT_DefaultWidget extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (FeatureClassSet.isATTFamily()) ? true : false;
        }
    }
    /**
     * Same ATT-family test as FeatureUseATT_DateTag.
     */
    static class FeatureUseATT_PhotoEditTilteName extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (FeatureClassSet.isATTFamily()) ? true : false;
        }
    }
    /**
     * The inverse of IsSPCEnabled, so enabling SPC turns this off.
     */
    static class FeatureUseAccountSettings extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * Requires both a KOR-family sales code and a CSC weather provider string that exactly equals
     * the lowercase literal; any other casing fails.
     */
    static class FeatureUseAccuWeather extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            // For any sales code outside the KOR family the CSC string is never read and the
            // result stays false.
            if (FeatureClassSet.isKORFamily()) {
                String mCPName =
                        CscFeature.getInstance().getString("CscFeature_LiveWallpaper_WeatherWallCPName");
                if ("accuweather".equals(mCPName)) {
                    res = true;
                }
            }
            return res;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseAdaptDisplayDialog extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Two prefixes; "ks01" also covers "ks01lte" names.
     */
    static class FeatureUseAdjustedStripDraw extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("ks01") || mProductName.startsWith("jalte")) ? true : false;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseAdvancedSoundSceneShare extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * The inverse of IsSPCEnabled.
     */
    static class FeatureUseAirBrowse extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * "hllte" and "hl3g" are listed apart from "hlte" because "hllte" does not start with "hlte".
     */
    static class FeatureUseAirButton extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("lt03")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("hllte")
                    || mProductName.startsWith("hl3g")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseAirJump extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Four prefixes; "htdlte" is listed on its own because it does not start with "hlte".
     */
    static class FeatureUseAirViewActionBar extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("htdlte")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseAlbumGrouping extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Three prefixes, "flte", and three exact model names.
     */
    static class FeatureUseAlbumTimeSort extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("flte")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseAllviewBurstshot extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Inverted: the "? false : true" makes this true on every device except those matching a
     * listed prefix, so "kona" excludes every kona variant.
     */
    static class FeatureUseArrowObject extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("v1a")
                    || mProductName.startsWith("viennalte")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("lt03")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("p4note")
                    || mProductName.startsWith("lt02")
                    || mProductName.startsWith("klimt")
                    || mProductName.startsWith("kona")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("lt01")
                    || mProductName.startsWith("santos10")
                    || mProductName.startsWith("rubens")) ? false : true;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseAsyncRender extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseAutoHide extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseAutoScrollTimeView extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Mirrors IsChn: the result is true exactly when GalleryFeature reports IsChn enabled.
     */
    static class FeatureUseBaidu extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean useBaidu = false;
            if (GalleryFeature.isEnabled(IsChn)) {
                useBaidu = true;
            }
            return useBaidu;
        }
    }
    /**
     * ?: binds more loosely than ||, so the whole OR chain is the condition and the ternary only
     * turns it into true or false.
     */
    static class FeatureUseBaiduCloudDragDrop extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mProductName.startsWith("ja3gzc")
                    || mProductName.startsWith("ja3gduosctc")
                    || mProductName.startsWith("h3gduoszn")
                    || mProductName.startsWith("h3gzc")
                    || mProductName.startsWith("h3gzm")
                    || mProductName.startsWith("h3gduosctc")
                    || mProductName.startsWith("h3gzn") ? true : false;
        }
    }
    /**
     * Same precedence as above; "h3gduos" is a prefix, so it covers "h3gduoszn" and "h3gduosctc"
     * names too.
     */
    static class FeatureUseBaiduPositioning extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mProductName.startsWith("goyawifizc")
                    || mProductName.startsWith("goya3gzc")
                    || mProductName.startsWith("v1a3gzc")
                    || mProductName.startsWith("v1awifizc")
                    || mProductName.startsWith("ms013gzn")
                    || mProductName.startsWith("ms013gzm")
                    || mProductName.startsWith("mondrianwifizc")
                    || mProductName.startsWith("picassowifizc")
                    || mProductName.startsWith("v2wifizc")
                    || mProductName.startsWith("h3gduos")
                    || mProductName.startsWith("mondrian3gzc")
                    || mProductName.startsWith("matissewifizc")
                    || mProductName.startsWith("matisse3gzc")
                    || mProductName.startsWith("degaswifizc")
                    || mProductName.startsWith("lt033gzc")
                    || mProductName.startsWith("lt03wifizc")
                    || mProductName.startsWith("milletwifizc")
                    || mProductName.startsWith("millet3gzc")
                    || mProductName.startsWith("degas3gzc")
                    || mProductName.startsWith("jftddzn")
                    || mProductName.startsWith("h3gzc")
                    || mProductName.startsWith("h3gzm")
                    || mProductName.startsWith("hltetdzc")
                    || mProductName.startsWith("ja3gchnduoszn")
                    || mProductName.startsWith("ja3gduosctc")
                    || mProductName.startsWith("ja3gzc")
                    || mProductName.startsWith("ja3gzn")? true : false;
        }
    }
    /**
     * Every condition must hold: none of the four excluded prefixes, and IsSPCEnabled off.
     */
    static class FeatureUseBestVideoShot extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (!mProductName.startsWith("gd1")
                    && !mProductName.startsWith("u0lte")
                    && !mProductName.startsWith("u0wifi")
                    && !mProductName.startsWith("espresso")
                    && !GalleryFeature.isEnabled(IsSPCEnabled));
        }
    }
    /**
     * Broad prefixes such as "kona", "lt01" and "lt02" take in whole families of names.
     */
    static class FeatureUseBlackActionBar extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("ms01")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("lt03")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("p4note")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("kona")
                    || mProductName.startsWith("lt01")
                    || mProductName.startsWith("lt02")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("klimt")
                    || mProductName.startsWith("santos10")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Six prefixes.
     */
    static class FeatureUseBlackContentToDisplayMenu extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("lt03")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("klimt")) ? true : false;
        }
    }
    /**
     * Compares two fixed literals, so the result is false on every device.
     */
    static class FeatureUseBlueberryBranch extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return "Combination".equals("Blueberry");
        }
    }
    /**
     * "SC-01F", "SCL22" and "SC-02F" are exact matches; the rest are prefixes.
     */
    static class FeatureUseBurstShotSettingIcon extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("lt03")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("klimt")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseCameraBrightness extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * SPC overrides the country: with IsSPCEnabled the result is false even when the country code
     * is "USA".
     */
    static class FeatureUseCameraButtonAtDetailView extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return GalleryFeature.isEnabled(IsSPCEnabled) ? false
                    : mCountryCode.equalsIgnoreCase("USA"); 
        }
    }
    /**
     * Tests the country code "CHINA", ignoring case, which is a different property from the sales
     * codes FeatureIsChn checks.
     */
    static class FeatureUseChnCharacter extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mCountryCode.equalsIgnoreCase("CHINA");
        }
    }
    /**
     * Starts at true, so a device that IsChn accepts keeps true whatever its name.
     */
    static class FeatureUseChnUsageAlertPopup extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = true;
            // When IsChn is false, only names starting with "milletwifizc" give true. For example
            // "mondrianwifizcxx" gives false, and so does any name not listed.
            if (!GalleryFeature.isEnabled(IsChn)) {
                if (mProductName.startsWith("mondrianwifizc")
                        || mProductName
                        .startsWith("picassowifizc") || mProductName.startsWith("matissewifizc")) {
                    res = false;
                } else if (mProductName.startsWith("milletwifizc")) {
                    res = true;
                } else {
                    res = false;
                }
            }
            return res;
        }
    }
    /**
     * A single prefix, which FeatureUseChnUsageAlertPopup also singles out.
     */
    static class FeatureUseChnWlanAlertPopup extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("milletwifizc"));
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseChooserActivity extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseCircleFace extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Re-reads the sales code and requires exactly "CHM", case-sensitive. "CHM" is also one of the
     * codes FeatureIsChn accepts.
     */
    static class FeatureUseCmcc extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return "CHM".equals(SystemProperties.get("ro.csc.sales_code"));
        }
    }
    /**
     * Three stages, each of which can only clear the result: a name-exclusion list, a screen-size
     * test, then a check that both collage entry points resolve.
     */
    static class FeatureUseCollage extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean result = false;
            // True unless the name begins with one of the thirteen excluded prefixes; for example
            // "cs05xx" fails here.
            boolean res = ((!mProductName.startsWith("logan") &&
                    !mProductName.startsWith("ks023g") &&
                    !mProductName.startsWith("t0ltezm") &&
                    !mProductName.startsWith("cs023gzc") &&
                    !mProductName.startsWith("cs023gzn") &&
                    !mProductName.startsWith("delos3gzm") &&
                    !mProductName.startsWith("espresso") &&
                    !mProductName.startsWith("t0ltespr") &&
                    !mProductName.startsWith("d2spr") &&
                    !mProductName.startsWith("mproject") &&
                    !mProductName.startsWith("t0voltezm") &&
                    !mProductName.startsWith("cs05") &&
                    !mProductName.startsWith("cs02ve")) ? true : false);

            // A screen that GalleryUtils.isOverHD rejects turns the feature off, whatever the
            // name.
            if (!GalleryUtils.isOverHD(context))
                res = false;

            // The activity lookups run only when the name and screen checks passed, which saves
            // two resolveActivity calls on excluded devices.
            if (res) {
                // One Intent resolves by action and the other by explicit component, and both must
                // be present.
                Intent useCollageIntent = new Intent("com.sec.android.mimage.photoretouching.multigrid");
                Intent useCollageClassIntent = new Intent();
                useCollageClassIntent
                        .setClassName("com.sec.android.app.collage",
                                "com.sec.android.app.collage.CollageView");

                // Both intents must resolve with MATCH_DEFAULT_ONLY; the empty branch means
                // success and falls through to return res.
                if ((context.getPackageManager().resolveActivity(useCollageIntent,
                        PackageManager.MATCH_DEFAULT_ONLY) != null)
                        && (context
                        .getPackageManager().resolveActivity(useCollageClassIntent,
                                PackageManager.MATCH_DEFAULT_ONLY) != null)) {
                }
                else {
                    // result is still false here, so a missing collage activity makes the feature
                    // unavailable.
                    return result;
                }
            }
            result = res;
            return result;
        }
    }
    /**
     * Three prefixes.
     */
    static class FeatureUseCompositeAlbumCovers extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")) ? true : false;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseContactsCircularCrop extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * True for every device whose name does not begin with "espresso".
     */
    static class FeatureUseContextualAwareness extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !mProductName.startsWith("espresso");
        }
    }
    /**
     * Needs a usable animation editor and a device not excluded by name. The editor is either the
     * motion-photo activity, reached by both action and explicit class, or the separate launcher
     * component.
     */
    static class FeatureUseCreateAGIF extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            // Resolved by action, and paired below with an explicit-class intent for the same app.
            Intent useMotionPhotoIntent = new Intent("com.sec.android.mimage.photoretouching.motionphoto");
            Intent useMotionPhotoClassIntent = new Intent();
            useMotionPhotoClassIntent.setClassName("com.sec.android.mimage.photoretouching",
                    "com.sec.android.mimage.photoretouching.MotionPhotoActivity");

            // An explicit component only; it is enough on its own.
            Intent useAnimatedArcsoftPhotoIntent = new Intent();
            useAnimatedArcsoftPhotoIntent
                    .setClassName("com.arcsoft.burstshoteditor.animatedphoto",
                            "com.arcsoft.burstshoteditor.animatedphoto.Launch");

            // For example, a device that has only the launcher component and whose name starts
            // with "t0" still gets false, because the name exclusions are ANDed with the
            // availability test.
            return ((((context.getPackageManager().resolveActivity(useMotionPhotoIntent,
                    PackageManager.MATCH_DEFAULT_ONLY) != null)
                    && (context
                    .getPackageManager().resolveActivity(useMotionPhotoClassIntent,
                            PackageManager.MATCH_DEFAULT_ONLY) != null)) || (context
                    .getPackageManager().resolveActivity(useAnimatedArcsoftPhotoIntent,
                            PackageManager.MATCH_DEFAULT_ONLY) != null))
                    && (!mProductName.startsWith("cane") && !mProductName.startsWith("melius") && !mProductName
                            .startsWith("t0") && !mProductName.startsWith("d2") && !mProductName.startsWith("serrano") && !mProductName.startsWith("ms01")));
        }
    }
    /**
     * "fltexx" is listed even though the broader "flte" prefix later in the list already covers
     * it.
     */
    static class FeatureUseCreateVideoAlbum extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("fltexx")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Requires a screen that is neither WVGA nor under WVGA, and a name not beginning with
     * "espresso".
     */
    static class FeatureUseCubeDropEffect extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (!GalleryUtils.isWvga(context) && !GalleryUtils
                    .isUnderWvga(context) && !mProductName.startsWith("espresso"));
        }
    }
    /**
     * Twelve prefixes.
     */
    static class FeatureUseCustomActionBarForBestPic extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("lt03")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("klimt")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Pulls in every IsJEnabled device through GalleryFeature, in addition to the prefixes listed
     * directly.
     */
    static class FeatureUseCustomContentToDisplayDialog extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("ms01")
                    || mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || GalleryFeature.isEnabled(IsJEnabled)
                    || mProductName.startsWith("ks01lte")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseDCIMFolderMerge extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseDebug extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * "baffinlite" is listed, but other baffin names are not.
     */
    static class FeatureUseDisableTileAlphablending extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("wilcox")
                    || mProductName.startsWith("baffinlite")
                    || mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SC-02F")
                    || mProductName.equals("SCL22")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseDocumentClassifier extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Reads the help APK type from FloatingFeature, falling back to "preload" when the key is
     * absent, and enables only when the type contains "downloadable".
     */
    static class FeatureUseDownloadableHelp extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            // With the "preload" fallback, a device lacking the key gets false, since "preload"
            // does not contain the tested word.
            String type = FloatingFeature.getInstance()
                    .getString("SEC_FLOATING_FEATURE_HELP_HUB_APK_TYPE", "preload");
            Log.secD(TAG, "Helphub apkType : " + type);
            // contains("downloadable") already implies a length above zero, so the length test
            // never changes the result.
            return (type.length() > 0 && type.contains("downloadable")) ? true : false;
        }
    }
    /**
     * The single letter "j" prefix matches every name beginning with j, so it also covers "jflte",
     * "jalte" and any other j-prefixed name.
     */
    static class FeatureUseDragNDropInMultiwindow extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("lt03")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("ms01")
                    || mProductName.startsWith("j")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("melius")
                    || mProductName.startsWith("ks01lte")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("d2")
                    || mProductName.startsWith("serrano")
                    || mProductName.startsWith("t0")
                    || mProductName.startsWith("lt02")
                    || mProductName.startsWith("lt01")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("klimt")
                    || mProductName.equals("SC-04E")
                    || mProductName.startsWith("m3")
                    || mProductName.startsWith("htdlte")
                    || mProductName.startsWith("rubens")
                    || mProductName.startsWith("c1")
                    || mProductName.startsWith("kona")
                    || mProductName.startsWith("superiorlte")
                    || mProductName.startsWith("p4note")) ? true : false;
        }
    }
    static class FeatureUseDualSIM extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            if (mProductName.startsWith("ja3gchnduos")) {
                res = false;
            } else if (mProductName.startsWith("h3gduos")) {
                res = false;
            }
            return res;
        }
    }
    static class FeatureUseDynamicFrame extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    static class FeatureUseEVF extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Easy mode counts as active only when the system setting "easy_mode_switch" reads 0 and the
     * device is not on the old easy UX.
     */
    static class FeatureUseEasyMode extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = true;
            // The default of 1 means a device without the setting is treated as not being in easy
            // mode.
            int easyModeSwitchState = Settings.System.getInt(
                    context.getContentResolver(), "easy_mode_switch", 1);
            // Any nonzero value, such as the default 1, clears the result.
            if (easyModeSwitchState != 0)
                res = false;

            // Old-easy-UX devices, chosen by product name in FeatureUseOldEasyUx, never report
            // easy mode here.
            if (GalleryFeature.isEnabled(UseOldEasyUx))
                res = false;

            // Side effect: when easy mode is on, this call also switches the face-tag status off
            // through GalleryUtils, so merely asking about this feature changes that status.
            if (res)
                GalleryUtils.setFaceTagStatus(context, false);

            return res;
        }
    }
    /**
     * "hl3gxx" is a prefix here, so longer names that start with it also match.
     */
    static class FeatureUseEasyModePhotoEditor extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hl3gxx")
                    || mProductName.startsWith("ja3g")
                    || mProductName.startsWith("jflte")
                    || mProductName.startsWith("jftdd"));
        }
    }
    /**
     * "htdltezh" is listed as a narrower prefix than the "htdlte" used elsewhere.
     */
    static class FeatureUseEditBurstShot extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("lt03")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("htdltezh")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseEmptyScreenGalleryIcon extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * True when the system directory holds lib/libomafldrm.so; the file's presence alone decides.
     */
    static class FeatureUseFLDRMOnly extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            try {
                // The path is built from Environment.getRootDirectory(); a NullPointerException on
                // the way is caught below and leads to false.
                String flLibPath = Environment.getRootDirectory()
                        .getAbsolutePath() + "/lib/libomafldrm.so";

                File file = new File(flLibPath);

                if (file != null)
                    if (file.exists()) {
                        return true;
                    }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
    /**
     * The inverse of IsSPCEnabled.
     */
    static class FeatureUseFaceBook extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * The inverse of IsSPCEnabled.
     */
    static class FeatureUseFaceTag extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * The inverse of IsSPCEnabled.
     */
    static class FeatureUseFaceThumbnail extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * A single prefix.
     */
    static class FeatureUseFileInfoManagerScanBlock extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("picassowifi"));
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseFilmStripSelectionMode extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseFilmstripBoundaryEffect extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Asks the PackageManager for the "com.sec.feature.findo" system feature; a null manager gives
     * false instead of throwing.
     */
    static class FeatureUseFindoSearch extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            PackageManager pm = context.getPackageManager();
            return pm != null ? pm.hasSystemFeature("com.sec.feature.findo") : false;
        }
    }
    /**
     * Same twenty-entry list as FeatureUseBurstShotSettingIcon.
     */
    static class FeatureUseFixScrollingAlbum extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("lt03")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("klimt")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Guarded against a null name before the eleven prefix tests.
     */
    static class FeatureUseFixedSlideshowSettings extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName != null &&
                    (mProductName.startsWith("v1a")
                            || mProductName.startsWith("vienna")
                            || mProductName.startsWith("picasso")
                            || mProductName.startsWith("v2")
                            || mProductName.startsWith("chagall")
                            || mProductName.startsWith("mondrian")
                            || mProductName.startsWith("millet")
                            || mProductName.startsWith("matisse")
                            || mProductName.startsWith("degas")
                            || mProductName.startsWith("klimt") || mProductName
                            .startsWith("rubens")));
        }
    }
    /**
     * A single prefix.
     */
    static class FeatureUseFlingInTalkBack extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("cane"));
        }
    }
    /**
     * Thirteen prefixes, including "goya".
     */
    static class FeatureUseFrameWidgetForTablet extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("lt03")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("v2") 
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("goya")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("klimt")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseGLSL extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseGalleryCrop extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseGalleryRotate extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Identical to FeatureUseGapLand; the two are resolved under different constants, so an edit
     * to one does not carry over to the other.
     */
    static class FeatureUseGapInLand extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("cs02ve"));
        }
    }
    /**
     * Same test as FeatureUseGapInLand.
     */
    static class FeatureUseGapLand extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("cs02ve"));
        }
    }
    /**
     * The negation of FeatureCMCCModel's nine-prefix test: true everywhere except those names.
     */
    static class FeatureUseGetDirection extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !mProductName.startsWith("jaltezm")
                    && !mProductName.startsWith("jfltezm")
                    && !mProductName.startsWith("delos3gzm")
                    && !mProductName.startsWith("t0voltezm")
                    && !mProductName.startsWith("jfltecsfbzm")
                    && !mProductName.startsWith("t0ltezm")
                    && !mProductName.startsWith("melius3gzm")
                    && !mProductName.startsWith("baffinvetd3gzm")
                    && !mProductName.startsWith("cs03ltezm");
        }
    }
    /**
     * Inverted: false for names starting with "m0", "c1" or "superiorlte", true otherwise.
     */
    static class FeatureUseGroupId extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("m0") || mProductName.startsWith("c1") || mProductName.startsWith("superiorlte")) ? false : true;
        }
    }
    /**
     * Off when SPC is enabled or the name starts with "espresso".
     */
    static class FeatureUseHWKey extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (!GalleryFeature.isEnabled(IsSPCEnabled) && !mProductName.startsWith("espresso"));
        }
    }
    /**
     * Like FeatureUseHWKey, and also off for every "kona" name.
     */
    static class FeatureUseHelp extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (!GalleryFeature.isEnabled(IsSPCEnabled) && !mProductName.startsWith("espresso") &&
                    !mProductName.startsWith("kona"));
        }
    }
    /**
     * Prefix-only version of FeatureHideChangePlayerText, without the IsSCAMEnabled term.
     */
    static class FeatureUseHideChangePlayerText extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("melius")
                    || mProductName.startsWith("lt02")
                    || mProductName.startsWith("goya"));
        }
    }
    /**
     * "t0" covers every name beginning with those two characters.
     */
    static class FeatureUseHighResolutionSlideImage extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("frescolte") || mProductName.startsWith("t0") || mProductName.startsWith("serrano"));
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseHoveringUI extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Enabled only where FeatureUseSPenSDK30 cannot be, since that check requires
     * isSpenSdk30Supported to be true and this one requires it to be false.
     */
    static class FeatureUseImageNote extends Feature {

        /**
         * Passes USE_PREFERENCE to the Feature constructor; FeatureUseSPenSDK30 and
         * FeatureUseSmallThumbnail do the same, and the other classes use the no-argument form.
         */
        FeatureUseImageNote() {
            super(FeatureType.USE_PREFERENCE);
        }

        @Override
        public boolean isEnabled(Context context) {
            // Every term must hold. && short-circuits, so PhotoNoteUtils and GalleryUtils are
            // consulted only after SPC and all seven name exclusions have passed.
            return !GalleryFeature.isEnabled(IsSPCEnabled)
                    && !mProductName.startsWith("delos3gzm")
                    && !mProductName.startsWith("espresso")
                    && !mProductName.startsWith("cs023gzc")
                    && !mProductName.startsWith("cs03")
                    && !mProductName.startsWith("cs023gzn")
                    && !mProductName.startsWith("cs05")
                    && !mProductName.startsWith("cs02ve")
                    && !PhotoNoteUtils.isSpenSdk30Supported(context)
                    && !GalleryUtils.isUnderWvga(context);
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseKnoxMode extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Four prefixes.
     */
    static class FeatureUseLaunchTranslucent extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("gd1") || mProductName.startsWith("u0lte")
                    || mProductName.startsWith("u0wifi") || mProductName.startsWith("sf2wifi"));
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseLocationInfo extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Follows IsTablet.
     */
    static class FeatureUseLongPressAlbums extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return GalleryFeature.isEnabled(IsTablet) ? true : false;
        }
    }
    /**
     * Ten prefixes; "millet" and "degas" cover every variant of those names.
     */
    static class FeatureUseLowAnimation extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("crater")
                    || mProductName.startsWith("logan")
                    || mProductName.startsWith("delos3gzm")
                    || mProductName.startsWith("cs02ve")
                    || mProductName.startsWith("cs023gzc")
                    || mProductName.startsWith("cs023gzn")
                    || mProductName.startsWith("espresso")
                    || mProductName.startsWith("cs05")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("degas")) ? true : false;
        }
    }
    /**
     * A single prefix.
     */
    static class FeatureUseLowSlideAnimation extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("p4note"));
        }
    }
    /**
     * A single prefix.
     */
    static class FeatureUseMFDMenu extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("flte"));
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseMagazineWidget extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Same conditions as FeatureUseManulMulticore; each answers a different constant, so both must
     * be edited to keep them in step.
     */
    static class FeatureUseManualMulticore extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("flte")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SC-02F")
                    || mProductName.equals("SCL22")) ? true : false;
        }
    }
    /**
     * Same conditions as FeatureUseManualMulticore.
     */
    static class FeatureUseManulMulticore extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("flte")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SC-02F")
                    || mProductName.equals("SCL22")) ? true : false;
        }
    }
    /**
     * Same test as FeatureUseMapOverlayTitleAdjustment, under a different constant name.
     */
    static class FeatureUseMapOverlayTitleAdjustmemnt extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("matisse"));
        }
    }
    /**
     * A single prefix, "matisse".
     */
    static class FeatureUseMapOverlayTitleAdjustment extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("matisse"));
        }
    }
    /**
     * Compares two fixed literals, so the result is false on every device.
     */
    static class FeatureUseMapleBranch extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return "Combination".equals("Maple");
        }
    }
    /**
     * Two prefixes.
     */
    static class FeatureUseMicorThumbnailForFilmstrip extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("vienna") || mProductName.startsWith("chagall"));
        }
    }
    /**
     * Checks whether the mobile print package is installed: the lookup either succeeds or throws
     * NameNotFoundException.
     */
    static class FeatureUseMobilePrint extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            try {
                context.getPackageManager()
                        .getPackageInfo("com.sec.android.app.mobileprint", PackageManager.GET_META_DATA);
            } catch (NameNotFoundException e) {
                // A missing package returns false straight away, before res is set to true.
                return res;
            } catch (Exception e) {
                e.printStackTrace();
            }
            res = true;
            return res;
        }
    }
    /**
     * Five prefixes.
     */
    static class FeatureUseMondrianEndScrollEffect extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("mondrian") || mProductName.startsWith("millet")
                    || mProductName.startsWith("degas") || mProductName.startsWith("matisse") || mProductName
                        .startsWith("rubens"));
        }
    }
    /**
     * True when the sensor service reports at least one gyroscope.
     */
    static class FeatureUseMotion extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            SensorManager sensorManager =
                    (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> gyroSensorlisst =
                    sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);

            // A null or empty sensor list means no gyroscope, so the result is false.
            if (gyroSensorlisst != null && !gyroSensorlisst.isEmpty()) {
                return true;
            }
            return false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseMotionScaleApi extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * The motion tutorial dialog is wanted unless the help app is installed at version code 2 or
     * higher.
     */
    static class FeatureUseMotionTutorialDialog extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = true;
            try {
                PackageInfo helphub =
                        context.getPackageManager().getPackageInfo("com.samsung.helphub", 0);
                // For example, versionCode 1 keeps true and versionCode 2 gives false.
                if (helphub.versionCode >= 2) {
                    res = false;
                } else {
                    res = true;
                }

            } catch (NameNotFoundException e) {
                // The stack trace is printed only when GalleryUtils.isProductShipMode is false.
                if (!GalleryUtils.isProductShipMode)
                    e.printStackTrace();

                // When the help app is missing, an "ATT" sales code (any case) on a tablet turns
                // the dialog off; every other device keeps true.
                if (mSalesCode.equalsIgnoreCase("ATT") && GalleryFeature.isEnabled(IsTablet)) {
                    res = false;
                }
            }
            return res;
        }
    }
    /**
     * Two prefixes.
     */
    static class FeatureUseMpo3DDisplay extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("u0lte") || mProductName.startsWith("u0wifi"));
        }
    }
    static class FeatureUseMultiSIM extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            if (mProductName.startsWith("ja3gchnduos")) {
                res = false;
            } else if (mProductName.startsWith("h3gduos")) {
                res = false;
            } else if (mProductName.startsWith("t03gctc")) {
                res = false;
            } else if (mProductName.startsWith("ja3gduosctc")) {
                res = false;
            } else {
                res = false;
            }
            return res;
        }
    }
    /**
     * Asks for the "com.sec.feature.multiwindow" system feature; a null PackageManager gives
     * false.
     */
    static class FeatureUseMultiWindow extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            PackageManager pm = context.getPackageManager();
            return pm != null ? pm.hasSystemFeature("com.sec.feature.multiwindow") : false;
        }
    }
    /**
     * Every condition must hold, including both IsSCAMEnabled and IsMEnabled being false, so any
     * camera-class device is excluded.
     */
    static class FeatureUseMultiplier extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (!mProductName.startsWith("lt01")
                    && !mProductName.startsWith("santos")
                    && !GalleryFeature.isEnabled(IsSCAMEnabled)
                    && !GalleryFeature.isEnabled(IsMEnabled)
                    && !mProductName.startsWith("zestlteuc")
                    && !mProductName.startsWith("t0") 
                    && !mProductName.startsWith("kona")
                    && !mProductName.startsWith("goldenxx")
                    && !mProductName.startsWith("skomerxx")
                    && !mProductName.startsWith("m0")
                    && !mProductName.startsWith("d2")
                    && !mProductName.startsWith("c1")
                    && !mProductName.startsWith("m3xx")
                    && !mProductName.startsWith("superiorlte"));
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseMyTodaySlide extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * The inverse of IsSPCEnabled.
     */
    static class FeatureUseNLP extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseNavigationDrawer extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Enabled for any config version other than "NONE", so "ALL", which FeatureUseNearbyDMR
     * requires, also enables this.
     */
    static class FeatureUseNearby extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !FloatingFeature.getInstance()
                    .getString("SEC_FLOATING_FEATURE_ALLSHARE_CONFIG_VERSION")
                    .equals("NONE");
        }
    }
    /**
     * Needs the config version to be exactly "ALL"; every device that passes here also passes
     * FeatureUseNearby.
     */
    static class FeatureUseNearbyDMR extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return FloatingFeature
                    .getInstance().getString("SEC_FLOATING_FEATURE_ALLSHARE_CONFIG_VERSION")
                    .equals("ALL");
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseNewAlbumDrop extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Two independent routes to true: the product list, or a WVGA screen. The screen test runs
     * last and can only turn the result on.
     */
    static class FeatureUseNewDragHere extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            // The null test skips only the name list; the WVGA test below still runs for a null
            // name.
            if (mProductName != null) {
                if (mProductName.startsWith("melius")
                        || mProductName.startsWith("hlte")
                        || mProductName.startsWith("h3g")
                        || mProductName.startsWith("ha3g")
                        || mProductName.equals("SC-01F")
                        || mProductName.equals("SCL22")
                        || mProductName.equals("SC-02F")
                        || mProductName.startsWith("flte")
                        || mProductName.startsWith("v1a")
                        || mProductName.startsWith("vienna")
                        || mProductName.startsWith("v2")
                        || mProductName.startsWith("picasso")
                        || mProductName.startsWith("mondrian")
                        || mProductName.startsWith("millet")
                        || mProductName.startsWith("chagall")
                        || mProductName.startsWith("matisse")
                        || mProductName.startsWith("degas")
                        || mProductName.startsWith("frescolte")
                        || mProductName.startsWith("klimt")
                        || mProductName.startsWith("rubens")
                        || mProductName.startsWith("jflte")
                        || mProductName.startsWith("ks01lte")
                        || mProductName.startsWith("ja3g")) {
                    res = true;
                }
            }
            // GalleryUtils.isWvga sets true even when the name matched nothing, so an unlisted
            // WVGA device qualifies.
            if (GalleryUtils.isWvga(context)) { // for product which has wvga lcd
                res = true;
            }

            return res;
        }
    }
    /**
     * Three prefixes.
     */
    static class FeatureUseNewSCamDetails extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("ha3g")
                    || mProductName.startsWith("hlte")
                    || mProductName.startsWith("h3g"));
        }
    }
    /**
     * Follows IsTablet, the same value FeatureNewTimeLineTag produces.
     */
    static class FeatureUseNewTimeLineTag extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return GalleryFeature.isEnabled(IsTablet);
        }
    }
    /**
     * A long prefix list. Some entries are covered by broader ones in it; for example "ja3gxx" and
     * "ja3gub" fall under "ja3g", and "jftddzn" falls under nothing broader.
     */
    static class FeatureUseNoItemCenterAlignment extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("lt01") || mProductName.startsWith("lt03")
                    || mProductName.startsWith("ms01")
                    || mProductName.startsWith("baffin2")
                    || mProductName.startsWith("santos") || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna") || mProductName.startsWith("v2")
                    || mProductName.startsWith("picasso") || mProductName.startsWith("kona")
                    || mProductName.startsWith("serrano") || mProductName
                        .startsWith("espresso10")
                    || mProductName.startsWith("t0") || mProductName.startsWith("d2")
                    || mProductName.startsWith("m0") || mProductName.startsWith("c1")
                    || mProductName.startsWith("m3xx") || mProductName.startsWith("s3ve")
                    || mProductName.startsWith("hllte") || mProductName.startsWith("hl3g")
                    || mProductName.startsWith("jflte") || mProductName.startsWith("hlte")
                    || mProductName.startsWith("jfvelte")
                    || mProductName.startsWith("jfve3g")
                    || mProductName.startsWith("mondrian") || mProductName.startsWith("ks01")
                    || mProductName.startsWith("jalte") || mProductName.startsWith("ja3gxx")
                    || mProductName.startsWith("ja3gub") || mProductName.startsWith("jftddxx")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("jactivelte") || mProductName.startsWith("h3g")
                    || mProductName.startsWith("millet") || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse") || mProductName.startsWith("ja3g")
                    || mProductName.startsWith("ha3g") || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("degas") || mProductName.startsWith("p4note")
                    || mProductName.startsWith("lt02") || mProductName.startsWith("klimt")
                    || mProductName.startsWith("melius") || mProductName.equals("SC-01F")
                    || mProductName.equals("SC-02F") || mProductName.equals("SCL22")
                    || mProductName.equals("SC-04E") || mProductName.startsWith("jsglte")
                    || mProductName.startsWith("rubens") || mProductName.startsWith("jftddzn")
                    || mProductName.startsWith("superiorlte") || mProductName.startsWith("htdlte")
                    || mProductName.startsWith("jftddzh"));
        }
    }
    /**
     * Baffin names count except "baffinlite" ones: "baffinlitexx" gives false, "baffinvetd3gzm"
     * gives true.
     */
    static class FeatureUseNoItemExplanation extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("ms01")
                    || mProductName.startsWith("cs02ve")
                    || mProductName.startsWith("cs03") || (mProductName
                    .startsWith("baffin") && !mProductName.startsWith("baffinlite"))
                    || (mProductName.startsWith("cane")));
        }
    }
    /**
     * Broad prefixes such as "m3", "d2" and "c1" take in every name starting with them.
     */
    static class FeatureUseNoItemIcon extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("crater")
                    || mProductName.startsWith("logan") || mProductName.startsWith("delos3gzm")
                    || mProductName.startsWith("melius") || mProductName.startsWith("lt01")
                    || mProductName.startsWith("baffin") || mProductName.startsWith("s2ve")
                    || mProductName.startsWith("espresso") || mProductName.startsWith("santos")
                    || mProductName.startsWith("wilcox") || mProductName.startsWith("cs02")
                    || mProductName.startsWith("ks02") || mProductName.startsWith("cane")
                    || mProductName.startsWith("golden") || mProductName.startsWith("garda")
                    || mProductName.startsWith("lt02") || mProductName.startsWith("deloslte")
                    || mProductName.startsWith("serrano") || mProductName.startsWith("mproject")
                    || mProductName.startsWith("t0voltezm") || mProductName.startsWith("cs03")
                    || mProductName.startsWith("d2") || mProductName.startsWith("c1") 
                    || mProductName.startsWith("t0lte") || mProductName.startsWith("t03gxx") 
                    || mProductName.startsWith("t03gub") || mProductName.startsWith("m0")
                    || mProductName.startsWith("goya") || mProductName.startsWith("ms01")
                    || mProductName.startsWith("m3") || mProductName.startsWith("s3ve") 
                    || mProductName.startsWith("frescolte") || mProductName.startsWith("hllte")
                    || mProductName.startsWith("superiorlte"));
        }
    }
    /**
     * The same sales-code test as isKORFamily: "SKT", "KTT" or "LGT", ignoring case.
     */
    static class FeatureUseOMADrmSkip extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return FeatureClassSet.isKORFamily();
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseOfflineMenu extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Ten prefixes.
     */
    static class FeatureUseOldAlphaValue extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("serrano") ||
            		mProductName.startsWith("cs02ve") ||
                    mProductName.startsWith("melius") ||
                    mProductName.startsWith("crater") ||
                    mProductName.startsWith("t0voltezm") ||
                    mProductName.startsWith("cs05") ||
                    mProductName.startsWith("logan") ||
                    mProductName.startsWith("delos3gzm") ||
                    mProductName.startsWith("cs023gzc") ||
                    mProductName.startsWith("cs023gzn"));
        }
    }
    /**
     * The baffin clause accepts baffin names except those beginning "baffinve" or "baffinlite".
     * FeatureUseEasyMode reads this result and reports no easy mode wherever it is true.
     */
    static class FeatureUseOldEasyUx extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("s2ve")
                    || (mProductName.startsWith("baffin") &&
                    !mProductName.startsWith("baffinve")
                    && !mProductName.startsWith("baffinlite"))) ||
                    mProductName.startsWith("d2") || mProductName.startsWith("m0")
                    || mProductName.startsWith("t0") || mProductName.startsWith("c1")
                    || mProductName.startsWith("m3") || mProductName.startsWith("superiorlte");
        }
    }
    /**
     * Three prefixes.
     */
    static class FeatureUseOldFrameworkPadding extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("kona")
                    || mProductName.startsWith("lt01")
                    || mProductName.startsWith("lt03"));
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseOrangeCloudOnTopInShareVia extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Eight prefixes.
     */
    static class FeatureUsePC extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * A single prefix.
     */
    static class FeatureUsePNGFullDecoding extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("lt01"));
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUsePSTouch extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * IsSCAMEnabled alone is enough; otherwise a listed prefix or exact name must match.
     */
    static class FeatureUsePanoramaSlideshow extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (GalleryFeature.isEnabled(IsSCAMEnabled)
                    || mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("flte") || mProductName.startsWith("frescolte")
                    || mProductName.startsWith("jsglte") || mProductName.startsWith("ja3g")
                    || mProductName.startsWith("jfltezm"));
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUsePencil extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * True unless the name begins with "delos3gzm", "cane" or "degas".
     */
    static class FeatureUsePhotoEditor extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (!mProductName.startsWith("delos3gzm")
                    && !mProductName.startsWith("cane")
                    && !mProductName.startsWith("degas"));
        }
    }
    /**
     * True for every name that does not begin with "p4note".
     */
    static class FeatureUsePhotoEditorAtShareList extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !mProductName.startsWith("p4note");
        }
    }
    /**
     * Six prefixes.
     */
    static class FeatureUsePhotoFrameNewEmptyFeature extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("matisse")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("santos")
                    || mProductName.startsWith("lt01")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Fifteen prefixes.
     */
    static class FeatureUsePhotoNoteActionBar extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("lt03")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("kona")
                    || mProductName.startsWith("lt01")
                    || mProductName.startsWith("klimt")
                    || mProductName.startsWith("p4note")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Computed in three steps, and each later step can only clear the result.
     */
    static class FeatureUsePhotoSignature extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            // Here "frescolte" uses equals, so only that exact name qualifies, while other checks
            // treat it as a prefix.
            boolean res = (GalleryFeature.isEnabled(IsSCAMEnabled)
                    || mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || GalleryFeature.isEnabled(IsMEnabled)
                    || mProductName.startsWith("flte") || mProductName.equals("frescolte"));

            // A "mproject3g" name is excluded even when an earlier term, such as IsMEnabled, made
            // it true.
            if (mProductName.startsWith("mproject3g")) {
                res = false;
            }

            // The signature activity must resolve by this action with MATCH_DEFAULT_ONLY; if it
            // does not, the feature is off on any device.
            Intent useSignatureIntent = new Intent("com.sec.android.mimage.photoretouching.signature");
            if (context.getPackageManager().resolveActivity(useSignatureIntent, PackageManager.MATCH_DEFAULT_ONLY) == null)
                res = false;
            return res;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUsePhotoViewSearchText extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Eleven prefixes.
     */
    static class FeatureUsePickerModeStatusbarArea extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("mondrian")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("klimt")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Three prefixes.
     */
    static class FeatureUsePlugInDsdsService extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("serranods")
                    || mProductName.startsWith("delos3gzm")
                    || mProductName.startsWith("cs023gzc"));
        }
    }
    /**
     * Seven prefixes.
     */
    static class FeatureUsePopupMenuDialog extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("picasso")
                    || mProductName.startsWith("lt03")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("rubens")
                    || mProductName.startsWith("millet")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUsePremultipleAlphaBlend extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Compares two fixed literals, so the result is false on every device.
     */
    static class FeatureUseRaspberryBranch extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return "Combination".equals("Raspberry");
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseResouceManager extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * A single prefix.
     */
    static class FeatureUseRotateCanvas extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("degaslte"));
        }
    }
    /**
     * IsMEnabled alone is enough; otherwise a listed prefix or exact name must match.
     */
    static class FeatureUseSCamDetails extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("gd1")
                    || mProductName.startsWith("u0lte")
                    || mProductName.startsWith("u0wifi")
                    || GalleryFeature.isEnabled(IsMEnabled)
                    || mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22")
                    || mProductName.equals("SC-02F")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("sf2wifi") || mProductName.startsWith("frescolte"));
        }
    }
    /**
     * Checks whether the connect package is installed; a NameNotFoundException prints its trace
     * and leaves false.
     */
    static class FeatureUseSConnect extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            try {
                context.getPackageManager()
                        .getPackageInfo("com.samsung.android.sconnect", PackageManager.GET_META_DATA);
                res = true;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
                res = false;
            }
            return res;
        }
    }
    /**
     * Mirrors IsSPCEnabled.
     */
    static class FeatureUseSPCDMR extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * Mirrors IsSPCEnabled.
     */
    static class FeatureUseSPCDMRPinchZoom extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * Enabled only where FeatureUseImageNote cannot be, since this requires isSpenSdk30Supported
     * and that requires its negation.
     */
    static class FeatureUseSPenSDK30 extends Feature {
        FeatureUseSPenSDK30() {
            super(FeatureType.USE_PREFERENCE);
        }

        @Override
        public boolean isEnabled(Context context) {
            // The && chain is the ternary's condition, so PhotoNoteUtils.isSpenSdk30Supported is
            // called only for a device that passes every exclusion and the screen test.
            return !mProductName.startsWith("delos3gzm")
                    && !mProductName.startsWith("espresso")
                    && !mProductName.startsWith("cs023gzc")
                    && !mProductName.startsWith("cs03")
                    && !mProductName.startsWith("cs023gzn")
                    && !mProductName.startsWith("cs05")
                    && !mProductName.startsWith("cs02ve")
                    && !GalleryUtils.isUnderWvga(context)
                    ? PhotoNoteUtils.isSpenSdk30Supported(context) : false;
        }
    }
    /**
     * True for every name that does not begin with "espresso".
     */
    static class FeatureUseSaveMMSImage extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !mProductName.startsWith("espresso");
        }
    }
    /**
     * Guarded against a null name before the five prefix tests.
     */
    static class FeatureUseSearchCameraButtonForNoItem extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName != null &&
                    (mProductName.startsWith("v1a")
                            || mProductName.startsWith("vienna")
                            || mProductName.startsWith("picasso")
                            || mProductName.startsWith("chagall")
                            || mProductName.startsWith("klimt")));
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseSecretBox extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseSelectionOnActionBar extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseSetAsSNSImage extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * The inverse of IsSPCEnabled.
     */
    static class FeatureUseSettings extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * The sales code "VZW" in any case.
     */
    static class FeatureUseShareLocationConfirmDialog extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mSalesCode.equalsIgnoreCase("VZW"));
        }
    }
    /**
     * A single prefix.
     */
    static class FeatureUseShareViaTagNGo extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("sf2wifi"));
        }
    }
    /**
     * True only for names starting with "flte".
     */
    static class FeatureUseSideMirrorView extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            if (mProductName.startsWith("flte"))
                res = true;
            return res;
        }
    }
    /**
     * Same three prefixes as FeatureUseSlideShowTabWidgetLRMargin.
     */
    static class FeatureUseSlideShowMusicAddBtn extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("degas") || mProductName.startsWith("millet") || mProductName
                    .startsWith("rubens")) ? true : false;
        }
    }
    /**
     * Same three prefixes as FeatureUseSlideShowMusicAddBtn.
     */
    static class FeatureUseSlideShowTabWidgetLRMargin extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("degas") || mProductName.startsWith("millet") || mProductName
                    .startsWith("rubens")) ? true : false;
        }
    }
    /**
     * A single prefix, "m0".
     */
    static class FeatureUseSmallMircoThumbnail extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("m0"));
        }
    }
    /**
     * Passes USE_PREFERENCE to the Feature constructor, as FeatureUseImageNote does.
     */
    static class FeatureUseSmallThumbnail extends Feature {

        FeatureUseSmallThumbnail() {
            super(FeatureType.USE_PREFERENCE);
        }

        @Override
        public boolean isEnabled(Context context) {
            // Small screens qualify unless the name begins with "gardalteMetroPCS", which is
            // matched case-sensitively; larger screens get false without the name being checked.
            return (GalleryUtils.isWvga(context) || GalleryUtils.isUnderWvga(context)) ? (!mProductName.startsWith("gardalteMetroPCS"))
                    : false;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseSnsSettings extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Eleven full-length prefixes, each naming one variant.
     */
    static class FeatureUseSocialPhotoAlbum extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("lt033gzc")
                    || mProductName.startsWith("lt03wifizc")
                    || mProductName.startsWith("ms013gzn")
                    || mProductName.startsWith("v1a3gzc")
                    || mProductName.startsWith("v1awifizc")
                    || mProductName.startsWith("v2wifizc")
                    || mProductName.startsWith("mondrianwifizc")
                    || mProductName.startsWith("picassowifizc")
                    || mProductName.startsWith("mondrian3gzc")
                    || mProductName.startsWith("chagallltetdzc")
                    || mProductName.startsWith("millet3gzc"));
        }
    }
    /**
     * The inverse of IsSPCEnabled.
     */
    static class FeatureUseSocialTag extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * The inverse of IsSPCEnabled.
     */
    static class FeatureUseSocialTag20 extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * Same eighteen prefixes as FeatureUseSocialTag20ChnWithWeChat; each is resolved under its own
     * constant.
     */
    static class FeatureUseSocialTag20Chn extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            if (mProductName.startsWith("craterzc")
                    || mProductName.startsWith("craterzm")
                    || mProductName.startsWith("montblanc3gctc")
                    || mProductName.startsWith("cs023gzc")
                    || mProductName.startsWith("cs023gzn")
                    || mProductName.startsWith("ms013gctc")
                    || mProductName.startsWith("ja3gduosctc")
                    || mProductName.startsWith("v1a3gzc")
                    || mProductName.startsWith("v1awifizc")
                    || mProductName.startsWith("v2wifizc")
                    || mProductName.startsWith("mondrianwifizc")
                    || mProductName.startsWith("picassowifizc")
                    || mProductName.startsWith("matissewifizc")
                    || mProductName.startsWith("matisse3gzc")
                    || mProductName.startsWith("milletwifizc")
                    || mProductName.startsWith("millet3gzc")
                    || mProductName.startsWith("degaswifizc")
                    || mProductName.startsWith("degas3gzc"))
                return true;

            return false;
        }
    }
    /**
     * Same list as FeatureUseSocialTag20Chn.
     */
    static class FeatureUseSocialTag20ChnWithWeChat extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("craterzc")
                    || mProductName.startsWith("craterzm")
                    || mProductName.startsWith("montblanc3gctc")
                    || mProductName.startsWith("cs023gzc")
                    || mProductName.startsWith("cs023gzn")
                    || mProductName.startsWith("ms013gctc")
                    || mProductName.startsWith("ja3gduosctc")
                    || mProductName.startsWith("v1a3gzc")
                    || mProductName.startsWith("v1awifizc")
                    || mProductName.startsWith("v2wifizc")
                    || mProductName.startsWith("mondrianwifizc")
                    || mProductName.startsWith("picassowifizc")
                    || mProductName.startsWith("matissewifizc")
                    || mProductName.startsWith("matisse3gzc")
                    || mProductName.startsWith("milletwifizc")
                    || mProductName.startsWith("millet3gzc")
                    || mProductName.startsWith("degaswifizc")
                    || mProductName.startsWith("degas3gzc"));
        }
    }
    /**
     * The exclusion list sets a first result, then two later overrides change it; their order
     * decides the outcome.
     */
    static class FeatureUseSoundScene extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            // The baffin clause lets "baffinlite" names through and excludes other baffin names.
            boolean res = !mProductName.startsWith("gd1")
                    && !mProductName.startsWith("delos3gzm")
                    && !mProductName.startsWith("t0voltezm")
                    && !mProductName.startsWith("espresso")
                    && (!mProductName.startsWith("baffin") || mProductName
                            .startsWith("baffinlite"))
                    && !mProductName.startsWith("cs02ve")
                    && !mProductName.startsWith("s2ve") && !mProductName.startsWith("cs023gzc")
                    && !mProductName.startsWith("cs023gzn") && !mProductName.startsWith("santos")
                    && !mProductName.startsWith("lt02") && !mProductName.startsWith("skomerxx")
                    && !mProductName.startsWith("goya") && !mProductName.startsWith("kona")
                    && !mProductName.startsWith("p4note");
            // Re-enables three baffin groups that the clause above excluded; for example
            // "baffinvetd3gzm" ends up true.
            if (mProductName.startsWith("baffinvetd3gzm")
					|| mProductName.startsWith("baffinvetd3gzc")
							|| mProductName.startsWith("baffinq")) {
                res = true;
            }
            // Runs after the baffin override, so a "kanas" name is false whatever came before.
            if (mProductName.startsWith("kanas")) {
                res = false;
            }
            return res;
        }
    }
    /**
     * Checks whether the episodes package is installed; any exception, not only
     * NameNotFoundException, gives false.
     */
    static class FeatureUseStoryAlbum extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean res = false;
            try {
                context.getPackageManager()
                        .getPackageInfo("com.samsung.android.app.episodes", 0);
                res = true;
            } catch (NameNotFoundException e) {
                res = false;
            } catch (Exception e) {
                res = false;
                e.printStackTrace();
            }
            return res;
        }
    }
    /**
     * A single prefix.
     */
    static class FeatureUseTDataCache extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mProductName.startsWith("gd1");
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseTalkBackToast extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Three prefixes.
     */
    static class FeatureUseTapIconForSpen extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseTapMenu extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Twenty-one full variant prefixes; a bare "ja3g" or "h3g" name does not match.
     */
    static class FeatureUseTencentDrag extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("ja3gzc") 
                    || mProductName.startsWith("ja3gduosctc") 
                    || mProductName.startsWith("jaltezm")
                    || mProductName.startsWith("jfltezm")
                    || mProductName.startsWith("jfltecsfbzm")
                    || mProductName.startsWith("ja3gchnduoszn")
                    || mProductName.startsWith("ja3gzn")
                    || mProductName.startsWith("h3gduoszn") 
                    || mProductName.startsWith("h3gzc")
                    || mProductName.startsWith("h3gzn") 
                    || mProductName.startsWith("h3gzm")
                    || mProductName.startsWith("h3gduosctc") 
                    || mProductName.startsWith("craterzc") 
                    || mProductName.startsWith("craterzm")
                    || mProductName.startsWith("cratertd3gzm") 
                    || mProductName.startsWith("melius3gduosctc") 
                    || mProductName.startsWith("melius3gzm")
                    || mProductName.startsWith("melius3gzc") 
                    || mProductName.startsWith("lt023gctc") 
                    || mProductName.startsWith("montblanc3gctc")
                    || mProductName.startsWith("ms013gctc")) ? true : false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseTestLocationView extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseTextureSizePowerOf2 extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseTimelineAlphaFadeOut extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * True everywhere except names matching one of the listed prefixes; "baffin" already covers
     * "baffinlite" and "baffinq3g".
     */
    static class FeatureUseTvOut extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (!mProductName.startsWith("lt02lte")
                    && !mProductName.startsWith("logan")
                    && !mProductName.startsWith("crater") && !mProductName.startsWith("garda")
                    && !mProductName.startsWith("delos3gzm")
                    && !mProductName.startsWith("espresso") && !mProductName.startsWith("wilcox")
                    && !mProductName.startsWith("cs02") && !mProductName.startsWith("kyleve")
                    && !mProductName.startsWith("t0voltezm") && !mProductName.startsWith("deloslte")
                    && !mProductName.startsWith("baffin") && !mProductName.startsWith("cs05")
                    && !mProductName.startsWith("ms01")
                    && !mProductName.startsWith("heat")
                    && !mProductName.startsWith("baffinlite") && !mProductName.startsWith("millet")
                    && !mProductName.startsWith("cs03")
                    && !mProductName.startsWith("kylepro") && !mProductName.startsWith("s3ve")
                    && !mProductName.startsWith("afyonlte") && !mProductName.startsWith("baffinq3g")
                    && !mProductName.startsWith("goldenve3g") && !mProductName.startsWith("s3litectc")
                    && !mProductName.startsWith("hllte") && !mProductName.startsWith("hl3g")
                    && !mProductName.startsWith("degas") 
                    && !mProductName.startsWith("rubens"));
        }
    }
    /**
     * The inverse of IsSPCEnabled.
     */
    static class FeatureUseTwist extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return !GalleryFeature.isEnabled(IsSPCEnabled);
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseUMS extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * The country code "USA" in any case.
     */
    static class FeatureUseUSA_PhotoEditTilteName extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mCountryCode.equalsIgnoreCase("USA"));
        }
    }
    /**
     * Three prefixes.
     */
    static class FeatureUseUpScaleHighlightRect extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("millet")
                    || mProductName.startsWith("matisse")
                    || mProductName.startsWith("rubens"));
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseVUXBuaMedia extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Needs the sales code "VZW" and a device that is not a tablet.
     */
    static class FeatureUseVZW_ContextualTagPopUp extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mSalesCode.equalsIgnoreCase("VZW") && !GalleryFeature.isEnabled(IsTablet));
        }
    }
    /**
     * The sales code "VZW" in any case; the next two features use the same test.
     */
    static class FeatureUseVZW_DefaultWidget extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mSalesCode.equalsIgnoreCase("VZW"));
        }
    }
    /**
     * Same "VZW" test as FeatureUseVZW_DefaultWidget.
     */
    static class FeatureUseVZW_MotionDialogText extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mSalesCode.equalsIgnoreCase("VZW"));
        }
    }
    /**
     * Same "VZW" test as FeatureUseVZW_DefaultWidget.
     */
    static class FeatureUseVZW_NoItemBubble extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mSalesCode.equalsIgnoreCase("VZW"));
        }
    }
    /**
     * Follows the FloatingFeature enable flag for the vibetonz key.
     */
    static class FeatureUseVibetones extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            boolean bres = false;
            if (FloatingFeature.getInstance()
                    .getEnableStatus("SEC_FLOATING_FEATURE_FRAMEWORK_ENABLE_VIBETONZ")) {
                bres = true;
            }
            return bres;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseVideoWall extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Either of two prefixes, or any device that IsChn accepts.
     */
    static class FeatureUseViewStub extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return mProductName.startsWith("degas")
                    || mProductName.startsWith("lt01") || GalleryFeature.isEnabled(IsChn);
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseVoiceCmd extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseWallpaperCropNavigation extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * Re-reads the country code and requires exactly "JP"; unlike the cached country checks,
     * letter case matters here.
     */
    static class FeatureUseWeatherNews extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return SystemProperties.get(
                    "ro.csc.country_code").equals("JP");
        }
    }
    /**
     * Asks for the "com.sec.feature.wfd_support" system feature; a null PackageManager gives
     * false.
     */
    static class FeatureUseWfd extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            PackageManager pm = context.getPackageManager();
            return pm == null ? false : pm.hasSystemFeature("com.sec.feature.wfd_support");
        }
    }
    /**
     * Thirteen prefixes and three exact model names.
     */
    static class FeatureUseWhiteTagBuddy extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.startsWith("lt03")
                    || mProductName.startsWith("v1a")
                    || mProductName.startsWith("vienna")
                    || mProductName.startsWith("v2")
                    || mProductName.startsWith("flte")
                    || mProductName.startsWith("mondrian")
                    || mProductName.startsWith("chagall")
                    || mProductName.startsWith("millet")
                    || mProductName.startsWith("degas")
                    || mProductName.startsWith("klimt")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SC-02F")
                    || mProductName.equals("SCL22") 
                    || mProductName.startsWith("rubens"));
        }
    }
    /**
     * Tablets qualify unless named "chagall" or "klimt", and any device qualifies when the
     * property ro.build.scafe.cream is exactly "white".
     */
    static class FeatureUseWhiteTheme extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (GalleryFeature.isEnabled(IsTablet) && !mProductName.startsWith("chagall") 
                    && !mProductName.startsWith("klimt")) || SystemProperties.get("ro.build.scafe.cream").equals("white") ;
        }
    }
    /**
     * Returns false for every device; on names starting with "chagall" it also disables the
     * magazine widget provider component as a side effect of being asked.
     */
    static class FeatureUseWidget extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            PackageManager pm = context.getPackageManager();
            ComponentName magazinecn =
                    new ComponentName(context,
                            "com.sec.android.gallery3d.gadget.MagazineWidgetProvider");
            // DONT_KILL_APP keeps the running process alive while the component state changes; the
            // call repeats on each query.
            if (mProductName.startsWith("chagall")) {
                pm.setComponentEnabledSetting(magazinecn,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP); 
            }
            return false;
        }
    }
    /**
     * Fixed at false for every device.
     */
    static class FeatureUseWifiSyncNoti extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return false;
        }
    }
    /**
     * Three prefixes and three exact model names.
     */
    static class FeatureUseWritingPanel extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return (mProductName.startsWith("hlte")
                    || mProductName.startsWith("ha3g")
                    || mProductName.startsWith("h3g")
                    || mProductName.equals("SC-01F")
                    || mProductName.equals("SCL22") || mProductName.equals("SC-02F"));
        }
    }
    /**
     * Fixed at true for every device.
     */
    static class FeatureUseXiv extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return true;
        }
    }
    /**
     * IsSPCEnabled alone is enough; otherwise a listed prefix must match, and "degas" names count
     * only in their "degaswifi" and "degas3g" forms.
     */
    static class FeatureUseXivStopRDWhileZoomin extends Feature {
        @Override
        public boolean isEnabled(Context context) {
            return GalleryFeature.isEnabled(IsSPCEnabled)
                    || mProductName.startsWith("delos3gzm")
                    || mProductName.startsWith("crater") 
                    || mProductName.startsWith("cs05")
                    || mProductName.startsWith("santos")
                    || mProductName.startsWith("cs023gzc")
                    || mProductName.startsWith("cs023gzn")
                    || mProductName.startsWith("cs02ve")
                    || mProductName.startsWith("p4note")
                    || mProductName.startsWith("degaswifi")
                    || mProductName.startsWith("degas3g");
        }
    }

}
