/*
 * Holds the gallery's device and region switches as public static flags that the rest of the app
 * reads directly. Each flag starts at its field default. init, called with a Context, then runs a
 * fixed series of check methods that overwrite some of those flags. The checks draw on the device
 * type resource, the product name, sales code and country code system properties, CscFeature
 * settings, installed packages, system features and sensors. The device type is resolved first
 * because later checks read it through isTablet, isSCAMEnabled and isMEnabled. A few public
 * helpers answer product-prefix questions straight from mProductName.
 */
package com.sec.android.gallery3d.util;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.SystemProperties;
import android.util.secutil.Log;
import android.view.View;

import com.sec.android.app.CscFeature;
import com.sec.android.app.collage.R;
import com.sec.samsung.collage.app.imagenote.photonote.PhotoNoteUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * All state is static and shared across the process. Only init is synchronized, so the flags are
 * written under the class lock, while readers elsewhere take no lock and see field defaults until
 * init has finished.
 */
public class GalleryFeature {
    private static final String TAG = GalleryFeature.class.getSimpleName();
    /**
     * Starts as PHONE and is changed at most once, by checkDeviceType. isTablet, isSCAMEnabled and
     * isMEnabled compare against it, so before init all three return false.
     */
    public static DEVICE_TYPE mDeviceType = DEVICE_TYPE.PHONE;
    public static boolean isMediaScannerNotCompleted = false;

    /**
     * Flags in this block default to true, and the matching check in init may clear them. For
     * example, mUseMotion becomes false when SensorManager lists no gyroscope, and mUseXiv becomes
     * false for a zestlteuc product name.
     */
    public static boolean mUseMotion = true;
    public static boolean mUseFaceTag = true;
    public static boolean mUseFaceThumbnail = true;
    public static boolean mUseDocumentClassifier = false;
    public static boolean mUseFaceBook = true;
    public static boolean mUseTwist = true;
    public static boolean mUseXiv = true;
    public static boolean mUseContextualAwareness = true;
    public static boolean mUseAirMotion = true;
    public static boolean mUseHoveringUI = true;
    public static boolean mUseImageNote = true;
    public static boolean mUsePolaroidFrame = true;
    public static boolean mUseSocialTag20 = true;
    public static boolean mUseAccountSettings = true;
    public static boolean mUse3DViewMode = true;
    public static boolean mUseCubeDropEffect = true;
    public static boolean mUseSocialTag = true;
    public static boolean mUseSettings = true;
    public static boolean mUseNewAlbumDrop = true;
    public static boolean mUseFilmStripSelectionMode = true;
    public static boolean mUseAccuWeather = true;
    public static boolean mUseNLP = true;
    public static boolean mUseSoundScene = true;
    public static boolean mUseHWKey = true;
    public static boolean mUseOldAlphaValue = false;
    public static boolean mUseAdvancedSoundSceneShare = true;
    public static boolean mUseMultiplier = true;
    public static boolean mUseWallpaperCropNavigation = true;
    public static boolean mUseTvOut = true;
    public static boolean mUsePC = false;
    public static boolean mUseMobilePrint = true;
    public static boolean mDisableNoItemBubblePopup = false;
    public static boolean mUseChooserActivity = true;
    public static boolean mUseSelectionOnActionBar = true;

    /**
     * Defaults to false and becomes true only through the product-name match in
     * checkDisableHwAccelerationforImgaeNote.
     */
    public static boolean mDisableHwAccelerationforImgaeNote = false;

    /**
     * Flags in this block default to false, and their checks turn them on by product prefix, sales
     * code, country code or system feature. Several of those checks only ever assign true, for
     * example checkSocialTag20Chn and checkIsWifiOnlyModel, so nothing in this class sets those
     * flags back to false.
     */
    public static boolean mUseLowAnimation = false;
    public static boolean mUseMultiWindow = false;
    public static boolean mUseSocialTag20Chn = false;
    public static boolean mUseCloud = false;
    public static boolean mDisableUseXivLargeThumbnail = false;
    public static boolean mUseXivStopRDWhileZoomin = false;
    public static boolean mUsePencil = false;
    public static boolean mUseAsyncRender = false;
    public static boolean mUseOCR = false;
    public static boolean mHasOCR = false;
    public static boolean mUseTapMenu = false;
    public static boolean mUseLaunchTranslucent = false;
    public static boolean mUseWhiteTheme = false;
    public static boolean mUseUMS = false;
    public static boolean mIsWifiOnlyModel = false;
    public static boolean mUseMotionScaleApi = false;
    public static boolean mUsePSTouch = false;
    public static boolean mUseVoiceCmd = false;
    public static boolean mUseDCIMFolderMerge = false;
    public static boolean mUsePhotoSignature = false;
    public static boolean mUseVideoWall = false;
    public static boolean mUseGroupId = false;
    public static boolean mUseBaidu = false;
    public static boolean mUseSCamDetails = false;
    public static boolean mUseNewSCamDetails = false;
    public static boolean mUse3DPanorama = false;
    public static boolean mUseTencentDrag = false;
    public static boolean mNearbyDemoForSProject = false;
    public static boolean mUseTDataCache = false;
    public static boolean mFaceTagDefaultValue = false;
    public static boolean mUseVZW_MotionDialogText = false;
    public static boolean mUseVZW_ContextualTagPopUp = false;
    public static boolean mUseATT_DateTag = false;
    public static boolean mUseWeatherNews = false;
    public static boolean mUseATT_DefaultWidget = false;
    public static boolean mUseVZW_DefaultWidget = false;
    public static boolean mUsePhotoEditorAtShareList = false;
    public static boolean mUseShareLocationConfirmDialog = false;
    public static boolean mUseCameraButtonAtDetailView = false;
    public static boolean mUseUSA_PhotoEditTilteName = false;
    public static boolean mUseATT_PhotoEditTilteName = false;
    public static boolean mDisableShowMap = false;
    public static boolean mUseATT_DisplayTime = false;
    public static boolean mUseChnCharacter = false;
    public static boolean mUseTCloud = false;
    public static boolean mUseNoItemIcon = false;
    public static boolean mIsMeliusDevice = false;
    public static boolean mUseFindoSearch = false;
    public static boolean mUseSlideShowTabWidgetLRMargin = false;

    public static boolean mUseNearby = true;
    public static boolean mUseNearbyDMR = "ALL".equals("ALL");

    public static boolean mUseOldEasyUx = false;
    public static boolean mUseWhiteTagBuddy = false;
    public static boolean mUseSlideShowMusicAddBtn = false;
    public static boolean mUseTCloudMandatory = false;
    public static boolean mUseLocationInfo = false;
    public static boolean mUseOfflineMenu = false;
    /**
     * Overwritten by checkCscFeature with the inverse of the carrier disable-MMS switch, so it
     * stays true unless that switch is enabled.
     */
    public static boolean mMmsEnabled = true;
    public static boolean mDisableMenuSeaAsContact = false;
    public static boolean mDisableMenuShareViaMsg = false;
    public static boolean mAddAutoRotationIcon = false;
    public static boolean mChangePicasaSyncTypeToThumb = false;
    public static boolean mIsChn = false;
    public static boolean mIsSPCEnabled = false;
    public static boolean mIsAvatarEnabled = false;
    public static boolean mUseDualSIM = false;
    public static boolean mUseMultiSIM = false;

    /**
     * Gates checkEnableSecretBox. While it is true, init calls into GalleryUtils to prepare the
     * secret storage for the given Context.
     */
    public static boolean mUseSecretBox = true;
    public static boolean mUseTestResize = false;

    /**
     * Read once when the class loads, before init runs. Most product checks compare mProductName
     * with startsWith, so a prefix such as hlte also matches hltexx and hlteuc. A few checks use
     * equals, which matches only the exact name.
     */
    public static final String mProductName = SystemProperties.get("ro.product.name");
    public static final String mSalesCode = SystemProperties.get("ro.csc.sales_code");
    public static final String mCountryCode = SystemProperties.get("ro.csc.country_code");

    /**
     * Holds the navigation-hiding flag value, filled by checkSystemUiVisibility through
     * reflection. It stays 0 when that lookup throws.
     */
    public static int mSystemUiVisibility = 0;
    public static boolean mIsTablet = false;
    /**
     * Compile-time constants, so no check in init changes them.
     */
    public static final boolean mUseWifiDisplay = true;
    public static final boolean mUseWfd = true;
    public static final boolean mUseWifiDisplayHideSettings = false;

    /**
     * Set to true before any check runs, so the checks execute once per process. If a check
     * throws, later init calls still return early, and every flag after the failing check keeps
     * its default.
     */
    private static boolean mIsInited = false;

    // Enum list belows.
    private enum DEVICE_TYPE {PHONE, TABLET, CAMERA, CAMERA_PHONE}

    /**
     * Set by checkEnablePhotoNote from the pen SDK query. A true result also forces mUseImageNote
     * on.
     */
    public static boolean mUseSPenSDK30 = false;
    public static boolean mUseAlbumTimeSort = false;
    public static boolean mUseBlackActionBar = false;
    public static boolean mUsePhotoNoteActionBar = false;
    public static boolean mUsePopupMenuDialog = false;
    public static boolean mIsMs01 = false;
    public static boolean mFresco = false;
    /**
     * Turned on only by checkUseFixedSlideShowSettings, for the same six product prefixes that
     * isViennaEnabled recognises.
     */
    public static boolean mUseFixedSlideshowSettings = false;

    /**
     * Runs every check in a fixed order under the class lock, and that order matters in three
     * places. checkDeviceType comes first because checkUseWhiteTheme, checkUsePhotoSignature and
     * checkUseMultiplier read the device type. checkUseImageNote runs before checkEnablePhotoNote,
     * which can set mUseImageNote back to true. checkUseTencentDrag assigns mUseTencentDrag before
     * checkTencentDrag, which can only add true for its own prefixes.
     */
    public static synchronized void init(Context context) {
        // The guard is tested and set inside the synchronized method, so two threads calling init
        // together cannot both run the checks.
        if (mIsInited)
            return;
        mIsInited = true;
        // Must stay ahead of every check that calls isTablet, isSCAMEnabled or isMEnabled,
        // otherwise those checks would see the PHONE default.
        checkDeviceType(context);
        // Loads the carrier-configured switches early. No later check in this list reassigns the
        // four boolean flags or the Picasa flag that it sets.
        checkCscFeature();
        checkSystemUiVisibility();
        checkUseSlideShowTabWidgetLRMargin();
        // Needs the Context to reach SensorManager for the gyroscope lookup.
        checkUseMotion(context);
        checkUseFaceTag();
        checkUseFaceThumbnail();
        checkUseDocumentClassifier();
        checkUseFaceBook();
        checkUseTwist();
        checkUseXiv();
        checkDisableUseXivLargeThumbnail();
        checkUseXivStopRDWhileZoomin();
        checkUseCloud(context);
        checkUsePencil();
        checkUseAsyncRender();
        checkUseMultiWindow(context);
        checkUseMultiplier();
        checkUseContextualAwareness(context);
        checkUseAirMotion();
        checkUseHoveringUI();
        checkUseOCR();
        checkHasOCR();
        // Can only clear mUseImageNote, for some products and for small screens.
        // checkEnablePhotoNote, further down, may set it true again.
        checkUseImageNote(context);
        checkUsePolaroidFrame();
        checkUseSocialTag20();
        checkUseOldAlphaValue();
        checkUseTapMenu();
        checkUseLaunchTranslucent();
        checkUseUMS();
        checkUseSlideShowMusicAddBtn();
        checkUseMotionScaleApi();
        checkUsePSTouch();
        checkUseVoiceCmd();
        checkUseAccountSettings();
        checkUseFixedSlideShowSettings();
        checkUse3DViewMode();
        checkUseCubeDropEffect();
        checkUseSocialTag();
        checkUseDCIMFolderMerge();
        checkUseVideoWall();
        checkUseGroupId();
        checkUseBaidu();
        checkUseSCamDetails();
        checkUseSettings();
        checkUseNLP();
        checkUseNewAlbumDrop();
        checkUse3DPanorama();
        // Assigns mUseTencentDrag outright, so it must run before checkTencentDrag, which only
        // turns the flag on.
        checkUseTencentDrag();
        checkNearbyDemoForSProject();
        checkUseFilmStripSelectionMode();
        checkUseLocationInfo();
        checkUseOfflineMenu();
        checkMmsEnabled();
        checkDisableMenuSeaAsContact();
        checkDisableMenuShareViaMsg();
        checkAddAutoRotationIcon();
        checkEnableOrangeCloudOnTopInShareVia();
        checkDisableHwAccelerationforImgaeNote();
        checkUseAutoNavi();
        checkUseTCloud(context);
        checkIsSPCEnabled();
        checkIsAvatarEnabled();
        // Only ever sets mIsWifiOnlyModel to true, based on whether the mobile network type is
        // supported.
        checkIsWifiOnlyModel(context);
        checkUseDualSIM();
        checkUseMultiSIM();
        checkUseTDataCache();
        checkFaceTagDefaultValue();
        checkUseVZW_MotionDialogText();
        checkUseWeatherNews();
        checkUseAccuWeather();
        checkUsePhotoEditorAtShareList();
        checkUseShareLocationConfirmDialog();
        checkUseCameraButtonAtDetailView();
        checkUseATT_PhotoEditTilteName();
        checkUseATT_DefaultWidget();
        checkUseVZW_DefaultWidget();
        checkDisableShowMap();
        checkUseATT_DisplayTime();
        checkUseChnCharacter();
        checkUseTvOut();
        checkSocialTag20Chn();
        // Runs after checkUseTencentDrag, so the craterzc and craterzm prefixes end up with the
        // flag on whatever the earlier assignment gave.
        checkTencentDrag();
        checkUseNoItemIcon();
        checkUseLowAnimation();
        checkUseSoundScene();
        checkIsMelius();
        checkUseMobilePrint(context);
        checkUsePhotoSignature();
        // Touches GalleryUtils storage state for this Context, and only while mUseSecretBox is
        // true.
        checkEnableSecretBox(context);
        checkFindoSearch(context);
        // Placed after checkUseImageNote and after checkIsSPCEnabled, so it sees mIsSPCEnabled as
        // this list leaves it and has the final say on mUseImageNote.
        checkEnablePhotoNote(context);
        checkUseOldEasyUX();
        checkWhiteTagBuddy();
        // Reads mDeviceType through isTablet, which checkDeviceType set at the top of init.
        checkUseWhiteTheme();
        checkUseBlackActionBar();
        checkUsePhotoNoteActionBar();
        checkUseVZW_ContextualTagPopUp();
    }

    /**
     * True for tablets whose product name starts with neither chagall nor klimt, or on any device
     * whose cream build property equals white. For example, a tablet named chagallwifi gets false
     * unless that property is white, while a phone gets true only through the property.
     */
    private static void checkUseWhiteTheme() {
        mUseWhiteTheme = (isTablet() && !mProductName.startsWith("chagall")
                && !mProductName.startsWith("klimt"))
                || SystemProperties.get("ro.build.scafe.cream").equals("white");
    }

    /**
     * Forces both pen flags off when mIsSPCEnabled is set or the product matches one of the listed
     * prefixes. Otherwise PhotoNoteUtils decides whether the pen SDK is supported. A true answer
     * turns mUseImageNote on regardless of what checkUseImageNote decided, while a false answer
     * leaves mUseImageNote as the earlier checks left it.
     */
    private static void checkEnablePhotoNote(Context context) {
        if (mIsSPCEnabled || mProductName.startsWith("delos3gzm")
                || mProductName.startsWith("espresso")
                || mProductName.startsWith("cs023gzc") || mProductName.startsWith("cs023gzn")
                || mProductName.startsWith("cs05")) {
            mUseImageNote = false;
            mUseSPenSDK30 = false;
        } else {
            System.out.println("JORDAN LOGS : pahele" +mUseSPenSDK30);
            mUseSPenSDK30 = PhotoNoteUtils.isSpenSdk30Supported(context);
            System.out.println("JORDAN LOGS : bad mai" +mUseSPenSDK30);
            if (mUseSPenSDK30) {
                mUseImageNote = true;
            }
        }
    }

    /**
     * Reads the findo system feature from PackageManager. When getPackageManager returns null, the
     * flag keeps its false default.
     */
    private static void checkFindoSearch(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            mUseFindoSearch = pm.hasSystemFeature("com.sec.feature.findo");
        }
    }

    /**
     * True for camera and camera-phone device types and for the listed product prefixes. Because
     * isSCAMEnabled and isMEnabled read mDeviceType, this check depends on checkDeviceType having
     * run first, which init ensures.
     */
    private static void checkUsePhotoSignature() {
        mUsePhotoSignature = isSCAMEnabled()
                || mProductName.startsWith("hlte")
                || mProductName.startsWith("ha3g")
                || mProductName.startsWith("hlltexx")
                || mProductName.startsWith("h3g")
                || mProductName.startsWith("ASH")
                || mProductName.startsWith("Madrid")
                || mProductName.startsWith("JS01")
                || mProductName.startsWith("SC-01F")
                || mProductName.startsWith("SCL22")
                || mProductName.startsWith("SC-02F")
                || isMEnabled();
    }

    /**
     * Calls getPackageInfo only to see whether it throws. NameNotFoundException means the mobile
     * print package is absent and clears mUseMobilePrint. Any other exception is printed and
     * leaves the flag at its true default.
     */
    private static void checkUseMobilePrint(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.sec.android.app.mobileprint", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            mUseMobilePrint = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both GalleryUtils calls take the Context and run in this order, and only while mUseSecretBox
     * is true.
     */
    private static void checkEnableSecretBox(Context context) {
        if (mUseSecretBox) {
            GalleryUtils.setSecretBox(context);
            GalleryUtils.isSecretDirMounted(context);
        }
    }

    /**
     * Mixes prefix and exact matches. Names equal to hltexx, hlteuc or hltevj qualify, but hlteusc
     * does not. By contrast, every name starting with ks01lte, hlltexx or the other listed
     * prefixes qualifies.
     */
    private static void checkDisableHwAccelerationforImgaeNote() {
        mDisableHwAccelerationforImgaeNote = mProductName.startsWith("ks01lte")
                || mProductName.equals("hltexx")
                || mProductName.equals("hlteuc")
                || mProductName.equals("hltevj")
                || mProductName.startsWith("ASH")
                || mProductName.startsWith("Madrid")
                || mProductName.startsWith("JS01")
                || mProductName.startsWith("SC-01F")
                || mProductName.startsWith("SCL22")
                || mProductName.startsWith("SC-02F")
                || mProductName.startsWith("hlltexx");
    }

    /**
     * Uses the same melius prefix test as isMelius, but stores the result for code that reads the
     * field.
     */
    private static void checkIsMelius() {
        mIsMeliusDevice = mProductName.startsWith("melius");
    }

    /**
     * Computed from mProductName on every call, so it gives the same answer before and after init.
     */
    public static boolean isMs01Enabled() {
        return mProductName.startsWith("ms01");
    }

    /**
     * Matches names starting with hllte or fresco. For example, hlltexx matches through hllte,
     * while hltexx does not.
     */
    public static boolean isFrescoEnabled() {
        return mProductName.startsWith("hllte") || mProductName.startsWith("fresco");
    }

    /**
     * Reassigned on every run. Sound scene stays on unless the product name starts with one of the
     * five listed prefixes, so the true default only matters before init.
     */
    private static void checkUseSoundScene() {
        mUseSoundScene = !mProductName.startsWith("gd1") &&
                !mProductName.startsWith("garda") &&
                !mProductName.startsWith("delos3gzm") &&
                !mProductName.startsWith("santos") &&
                !mProductName.startsWith("goldenve");
    }

    /**
     * Reassigned on every run. TV out stays on unless the product name starts with one of the five
     * listed prefixes. For example, logan matches any name beginning with logan.
     */
    private static void checkUseTvOut() {
        mUseTvOut = !mProductName.startsWith("lt02lte")
                && !mProductName.startsWith("logan")
                && !mProductName.startsWith("crater")
                && !mProductName.startsWith("garda")
                && !mProductName.startsWith("delos3gzm");
    }

    /**
     * Only sets the flag to true, for the two crater variants. Every other product keeps the false
     * default.
     */
    private static void checkSocialTag20Chn() {
        if (mProductName.startsWith("craterzc") || mProductName.startsWith("craterzm")) {
            mUseSocialTag20Chn = true;
        }
    }

    private static void checkTencentDrag() {
        if (mProductName.startsWith("craterzc") || mProductName.startsWith("craterzm")) {
            mUseTencentDrag = true;
        }
    }

    /**
     * Prefix list in which short entries reach far. For example, c1 covers every name beginning
     * with c1, and d2 covers every name beginning with d2.
     */
    private static void checkUseNoItemIcon() {
        mUseNoItemIcon = mProductName.startsWith("crater") ||
                mProductName.startsWith("logan") ||
                mProductName.startsWith("delos3gzm") ||
                mProductName.startsWith("melius") ||
                mProductName.startsWith("lt01") ||
                mProductName.startsWith("baffin") ||
                mProductName.startsWith("s2ve") ||
                mProductName.startsWith("espresso") ||
                mProductName.startsWith("santos") ||
                mProductName.startsWith("wilcox") ||
                mProductName.startsWith("cs02") ||
                mProductName.startsWith("ks02") ||
                mProductName.startsWith("cane") ||
                mProductName.startsWith("golden") ||
                mProductName.startsWith("garda") ||
                mProductName.startsWith("lt02") ||
                mProductName.startsWith("deloslte") ||
                mProductName.startsWith("serrano") ||
                mProductName.startsWith("mproject") ||
                mProductName.startsWith("t0voltezm") ||
                mProductName.startsWith("t0lteuc") ||
                mProductName.startsWith("t0ltetmo") ||
                mProductName.startsWith("d2") ||
                mProductName.startsWith("c1") ||
                mProductName.startsWith("t0lte") ||
                mProductName.startsWith("t03gxx") ||
                mProductName.startsWith("t03gub") ||
                mProductName.startsWith("m0xx") ||
                mProductName.startsWith("m0ub") ||
                mProductName.startsWith("lt06") ||
                mProductName.startsWith("ms01");
    }

    /**
     * Only ever sets the flag to true. It reads mIsSPCEnabled as it stands at this point in init.
     */
    private static void checkUseXivStopRDWhileZoomin() {
        if (mIsSPCEnabled || mProductName.startsWith("delos3gzm") ||
                mProductName.startsWith("crater") || mProductName.startsWith("logan")) {
            mUseXivStopRDWhileZoomin = true;
        }
    }

    /**
     * Reassigned on every run: true for mIsSPCEnabled or any of the five listed prefixes, false
     * otherwise.
     */
    private static void checkUseOldAlphaValue() {
        mUseOldAlphaValue = mIsSPCEnabled
                || mProductName.startsWith("serrano")
                || mProductName.startsWith("melius")
                || mProductName.startsWith("crater")
                || mProductName.startsWith("logan")
                || mProductName.startsWith("delos3gzm");
    }

    /**
     * Public, so callers can run it again later. The result depends on mDeviceType: called before
     * init, the device counts as PHONE, and only the three product-prefix tests can clear the
     * flag.
     */
    public static void checkUseMultiplier() {
        mUseMultiplier = !mProductName.startsWith("lt01")
                && !mProductName.startsWith("santos")
                && !isSCAMEnabled()
                && !isMEnabled()
                && !mProductName.startsWith("zestlteuc");
    }

    /**
     * Compares the sales-code literal with equalsIgnoreCase, so the match holds in any letter
     * case.
     */
    private static void checkUseATT_DisplayTime() {
        mUseATT_DisplayTime = (mSalesCode.equalsIgnoreCase("ATT"));
    }

    private static void checkDisableShowMap() {
    }

    /**
     * True only for the CAMERA_PHONE type, which checkDeviceType assigns to mproject3g product
     * names.
     */
    public static boolean isMEnabled() {
        return (mDeviceType == DEVICE_TYPE.CAMERA_PHONE);
    }

    /**
     * Motion support follows the gyroscope lookup alone, overwriting the true default.
     */
    private static void checkUseMotion(Context context) {
        mUseMotion = isGyroSensorAvailable(context);
    }

    private static void checkUseFaceTag() {
    }

    private static void checkUseFaceThumbnail() {
    }

    private static void checkUseDocumentClassifier() {
    }

    private static void checkUseFaceBook() {
    }

    private static void checkUseTwist() {
    }

    /**
     * Clears mUseXiv only for zestlteuc product names; every other product keeps the true default.
     */
    private static void checkUseXiv() {
        if (mProductName.startsWith("zestlteuc")) {
            mUseXiv = false;
        }
    }

    private static void checkUseCloud(Context context) {
        mUseCloud = false;
    }

    private static void checkUsePencil() {
    }

    private static void checkUseAsyncRender() {
    }

    /**
     * Reads the multiwindow system feature. A null PackageManager leaves the false default in
     * place.
     */
    private static void checkUseMultiWindow(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            mUseMultiWindow = pm.hasSystemFeature("com.sec.feature.multiwindow");
        }
    }

    /**
     * Reassigned from the product name: everything except espresso-prefixed products gets true.
     */
    private static void checkUseContextualAwareness(Context context) {
        mUseContextualAwareness = !mProductName.startsWith("espresso");
    }

    private static void checkUseAirMotion() {
    }

    private static void checkUseHoveringUI() {
    }

    /**
     * True for crater, logan and delos3gzm prefixes, which overlap the prefixes used by
     * checkUseOldAlphaValue.
     */
    private static void checkUseLowAnimation() {
        mUseLowAnimation = mProductName.startsWith("crater") ||
                mProductName.startsWith("logan") ||
                mProductName.startsWith("delos3gzm");
    }

    /**
     * Only sets the flag to true, for degas, millet or rubens prefixes. The same three prefixes
     * drive checkUseSlideShowMusicAddBtn.
     */
    private static void checkUseSlideShowTabWidgetLRMargin() {
        if (mProductName.startsWith("degas") || mProductName.startsWith("millet") || mProductName.startsWith("rubens")) {
            mUseSlideShowTabWidgetLRMargin = true;
        }
    }

    /**
     * True for names starting with jflte, jalte or ja3g, the same set that checkUse3DPanorama
     * uses.
     */
    private static void checkUseOCR() {
        mUseOCR = mProductName.startsWith("jflte") || mProductName.startsWith("jalte") || mProductName.startsWith("ja3g");
    }


    private static void checkHasOCR() {
    }

    /**
     * Two independent tests, each of which can only clear mUseImageNote. The first covers
     * mIsSPCEnabled or a delos3gzm product. The second covers screens that GalleryUtils reports as
     * under WVGA. checkEnablePhotoNote runs later and can set the flag back on.
     */
    private static void checkUseImageNote(Context context) {
        if (mIsSPCEnabled || mProductName.startsWith("delos3gzm")) {
            mUseImageNote = false;
        }
        if (GalleryUtils.isUnderWvga(context)) {
            mUseImageNote = false;
        }
    }

    private static void checkUsePolaroidFrame() {
    }

    private static void checkUseSocialTag20() {
    }

    private static void checkUseTapMenu() {
    }

    /**
     * True for gd1 or u0lte prefixes, which are also the product names that checkDeviceType marks
     * as CAMERA.
     */
    private static void checkUseLaunchTranslucent() {
        mUseLaunchTranslucent = mProductName.startsWith("gd1") || mProductName.startsWith("u0lte");
    }

    private static void checkUseUMS() {
    }

    /**
     * Marks the device Wi-Fi only when ConnectivityManager reports the mobile network type as
     * unsupported. A null manager leaves the false default, and this method never resets the flag
     * to false.
     */
    private static void checkIsWifiOnlyModel(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && !cm.isNetworkSupported(ConnectivityManager.TYPE_MOBILE)) {
            mIsWifiOnlyModel = true;
        }
    }

    private static void checkUseMotionScaleApi() {
    }

    private static void checkUsePSTouch() {
    }

    private static void checkUseVoiceCmd() {
    }

    private static void checkUseAccountSettings() {
    }

    private static void checkUse3DViewMode() {
    }

    private static void checkUseCubeDropEffect() {
    }

    private static void checkUseSocialTag() {
    }

    private static void checkUseDCIMFolderMerge() {
    }

    private static void checkUseVideoWall() {
    }

    /**
     * True for the camera prefixes gd1 and u0lte and the jflte, jalte and ja3g prefixes.
     */
    private static void checkUseGroupId() {
        mUseGroupId = mProductName.startsWith("gd1")
                || mProductName.startsWith("u0lte")
                || mProductName.startsWith("jflte")
                || mProductName.startsWith("jalte")
                || mProductName.startsWith("ja3g");
    }

    /**
     * Both prefixes also drive checkUseTencentDrag, so these two flags agree for any product name.
     */
    private static void checkUseBaidu() {
        mUseBaidu = mProductName.startsWith("ja3gzc")
                || mProductName.startsWith("ja3gchnduoszn");
    }

    /**
     * Uses the same two prefixes that make checkDeviceType choose CAMERA.
     */
    private static void checkUseSCamDetails() {
        mUseSCamDetails = mProductName.startsWith("gd1") || mProductName.startsWith("u0lte");
    }

    private static void checkUseNewSCamDetails() {
        mUseNewSCamDetails = mProductName.startsWith("ha3g")
                || mProductName.startsWith("hlte")
                || mProductName.startsWith("h3g");
    }

    private static void checkUseSettings() {
    }

    private static void checkUseNLP() {
    }

    private static void checkUseNewAlbumDrop() {
    }

    /**
     * Same three prefixes as checkUseOCR; the inner parentheses do not change the result.
     */
    private static void checkUse3DPanorama() {
        mUse3DPanorama = (mProductName.startsWith("jflte") || mProductName.startsWith("jalte"))
                || mProductName.startsWith("ja3g");
    }

    private static void checkUseHWKey() {
    }

    /**
     * Assigns the flag outright from two prefixes. checkTencentDrag later adds the crater variants
     * on top.
     */
    private static void checkUseTencentDrag() {
        mUseTencentDrag = (mProductName.startsWith("ja3gzc")
                || mProductName.startsWith("ja3gchnduoszn"));
    }

    private static void checkNearbyDemoForSProject() {
    }

    private static void checkUseFilmStripSelectionMode() {
    }

    private static void checkUseLocationInfo() {
    }

    private static void checkUseOfflineMenu() {
    }

    private static void checkMmsEnabled() {
    }

    private static void checkDisableMenuSeaAsContact() {
    }

    private static void checkDisableMenuShareViaMsg() {
    }

    private static void checkAddAutoRotationIcon() {
    }

    private static void checkEnableOrangeCloudOnTopInShareVia() {
    }

    private static void checkUseAutoNavi() {
    }

    private static void checkUseTCloud(Context context) {
    }

    private static void checkIsSPCEnabled() {
    }

    private static void checkIsAvatarEnabled() {
    }

    private static void checkUseDualSIM() {
    }

    private static void checkUseMultiSIM() {
    }

    /**
     * True only for gd1-prefixed product names.
     */
    private static void checkUseTDataCache() {
        mUseTDataCache = mProductName.startsWith("gd1");
    }

    private static void checkFaceTagDefaultValue() {
    }

    /**
     * Case-insensitive sales-code match. The same test drives checkUseVZW_ContextualTagPopUp,
     * checkUseVZW_DefaultWidget and checkUseShareLocationConfirmDialog.
     */
    private static void checkUseVZW_MotionDialogText() {
        mUseVZW_MotionDialogText = mSalesCode.equalsIgnoreCase("VZW");
    }

    private static void checkDisableUseXivLargeThumbnail() {
    }

    /**
     * Case-insensitive sales-code match, sharing its literal with checkUseATT_DisplayTime and
     * checkUseATT_PhotoEditTilteName.
     */
    private static void checkUseATT_DefaultWidget() {
        mUseATT_DefaultWidget = mSalesCode.equalsIgnoreCase("ATT");
    }

    private static void checkUseVZW_ContextualTagPopUp() {
        mUseVZW_ContextualTagPopUp = mSalesCode.equalsIgnoreCase("VZW");
    }

    private static void checkUseVZW_DefaultWidget() {
        mUseVZW_DefaultWidget = mSalesCode.equalsIgnoreCase("VZW");
    }

    /**
     * Reads the country code property again rather than using mCountryCode, and compares
     * case-sensitively with equals. So JP matches but jp does not, and both outcomes are assigned.
     */
    private static void checkUseWeatherNews() {
        String support_weathernews = SystemProperties.get("ro.csc.country_code");
        if (support_weathernews.equals("JP")) {
            mUseWeatherNews = true;
        } else {
            mUseWeatherNews = false;
        }
    }

    private static void checkUsePhotoEditorAtShareList() {
    }

    /**
     * Enabled by the same sales-code literal as the other VZW-named checks, compared in any letter
     * case.
     */
    private static void checkUseShareLocationConfirmDialog() {
        mUseShareLocationConfirmDialog = mSalesCode.equalsIgnoreCase("VZW");
    }

    /**
     * Country code match ignoring case, so USA and usa both enable the camera button.
     */
    private static void checkUseCameraButtonAtDetailView() {
        mUseCameraButtonAtDetailView = mCountryCode.equalsIgnoreCase("USA");
    }

    private static void checkUseUSA_PhotoEditTilteName() {
        mUseUSA_PhotoEditTilteName = mCountryCode.equalsIgnoreCase("USA");
    }

    /**
     * Same case-insensitive sales-code test as checkUseATT_DefaultWidget.
     */
    private static void checkUseATT_PhotoEditTilteName() {
        mUseATT_PhotoEditTilteName = mSalesCode.equalsIgnoreCase("ATT");
    }


    /**
     * Acts only when the country code property equals KOREA exactly. Then the flag follows whether
     * the CscFeature weather provider name equals the expected literal, and comparing from the
     * literal side makes a null name give false. For any other country, mUseAccuWeather keeps its
     * current value, which is true by default.
     */
    public static void checkUseAccuWeather() {
        String support_accuweather = SystemProperties.get("ro.csc.country_code");

        if (support_accuweather.equals("KOREA")) {
            String mCPName = CscFeature.getInstance().getString("CscFeature_LiveWallpaper_WeatherWallCPName");
            if ("accuweather".equals(mCPName)) {
                mUseAccuWeather = true;
            } else {
                mUseAccuWeather = false;
            }
        }
    }

    /**
     * Case-insensitive country code match on CHINA.
     */
    private static void checkUseChnCharacter() {
        mUseChnCharacter = mCountryCode.equalsIgnoreCase("CHINA");
    }

    /**
     * Returns true for any of the five prefixes, and false when mProductName is null.
     */
    public static boolean isJEnabled() {
        return (mProductName != null && (mProductName.startsWith("jflte") || mProductName.startsWith("jalte")
                || mProductName.startsWith("ja3g") || mProductName.startsWith("serranoltexx")
                || mProductName.startsWith("jactive")));
    }

    /**
     * Covers the same six prefixes as checkUseFixedSlideShowSettings, evaluated on each call.
     */
    public static boolean isViennaEnabled() {
        return (mProductName != null && (mProductName.startsWith("v1a")|| mProductName.startsWith("vienna")
                || mProductName.startsWith("picasso")|| mProductName.startsWith("v2")
                || mProductName.startsWith("chagall")|| mProductName.startsWith("mondrian")));
    }

    /**
     * Only sets the flag to true, so every product outside the six prefixes keeps the false
     * default.
     */
    private static void checkUseFixedSlideShowSettings() {
        if (mProductName != null && (mProductName.startsWith("v1a")|| mProductName.startsWith("vienna")
                || mProductName.startsWith("picasso")|| mProductName.startsWith("v2")
                || mProductName.startsWith("chagall")|| mProductName.startsWith("mondrian"))){
            mUseFixedSlideshowSettings = true;
        }
    }

    /**
     * Matches espresso10 names only, a narrower test than the espresso prefix used in
     * checkEnablePhotoNote and checkUseContextualAwareness.
     */
    public static boolean isEspresso10Enabled() {
        return (mProductName != null && mProductName.startsWith("espresso10"));
    }

    /**
     * Reads four boolean switches and one string from CscFeature. MMS takes the inverse of its
     * disable switch. The Picasa flag is a substring test: any value containing thumbnail anywhere
     * turns it on, and any other value turns it off.
     */
    private static void checkCscFeature() {
        CscFeature tmpCscFeature = CscFeature.getInstance();
        mMmsEnabled = !tmpCscFeature.getEnableStatus("CscFeature_Message_DisableMMS");
        mDisableMenuSeaAsContact = tmpCscFeature.getEnableStatus("CscFeature_Gallery_DisableMenuSetAsContact");
        mDisableMenuShareViaMsg = tmpCscFeature.getEnableStatus("CscFeature_Gallery_DisableMenuShareViaMsg");
        mAddAutoRotationIcon = tmpCscFeature.getEnableStatus("CscFeature_Gallery_AddAutoRotationIcon");
        String tempPicasaSize = tmpCscFeature.getString("CscFeature_Gallery_DefSyncSize4Picasa");
        if (tempPicasaSize.contains("thumbnail")) {
            mChangePicasaSyncTypeToThumb = true;
        } else {
            mChangePicasaSyncTypeToThumb = false;
        }
    }

    /**
     * True only for the CAMERA type, which checkDeviceType assigns to gd1 and u0lte product names.
     */
    public static boolean isSCAMEnabled() {
        return (mDeviceType == DEVICE_TYPE.CAMERA);
    }

    /**
     * Evaluated from mProductName on each call, so it works before init as well.
     */
    public static boolean isMelius() {
        return (mProductName.startsWith("melius"));
    }

    /**
     * Does not consult the Context, so both overloads always give the same answer.
     */
    public static boolean isTablet(Context context) {
        return (mDeviceType == DEVICE_TYPE.TABLET);
    }

    public static boolean isTablet() {
        return (mDeviceType == DEVICE_TYPE.TABLET);
    }

    /**
     * Tests in priority order: the isTablet boolean resource wins, then the camera prefixes, then
     * the camera-phone prefix. Anything else keeps PHONE. For example, a product named gd1xx gives
     * CAMERA when the resource is false, but TABLET when it is true.
     */
    private static void checkDeviceType(Context context) {
        if (context.getResources().getBoolean(R.bool.isTablet)) {
            mDeviceType = DEVICE_TYPE.TABLET;
        } else if (mProductName.startsWith("gd1") || mProductName.startsWith("u0lte")) {
            mDeviceType = DEVICE_TYPE.CAMERA;
        } else if (mProductName.startsWith("mproject3g")) {
            mDeviceType = DEVICE_TYPE.CAMERA_PHONE;
        }
    }

    /**
     * Returns true when SensorManager lists at least one gyroscope; a null list counts as none.
     */
    private static boolean isGyroSensorAvailable(Context context) {
        SensorManager mSensorManager;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> gyroSensors = mSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
        return (gyroSensors != null && !gyroSensors.isEmpty());
    }

    /**
     * Looks up the navigation-removal constant on View through reflection. When the field is
     * absent, getField throws, the catch prints the trace, and mSystemUiVisibility stays at 0.
     * getInt on a static field ignores its object argument.
     */
    private static void checkSystemUiVisibility() {
        try {
            Field f = View.class.getField("SYSTEM_UI_FLAG_REMOVE_NAVIGATION");
            if (f != null) {
                mSystemUiVisibility = f.getInt(f);
            } else {
                mSystemUiVisibility = 0x00000002;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //print a list of features
    private static void printFeatureInfoList(Context context) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            FeatureInfo[] fiList = pm.getSystemAvailableFeatures();
            for (FeatureInfo fi : fiList) {
                Log.d(TAG, "Feature Info : [" + fi.name + "]");
            }
        }
    }

    /**
     * A baffin name counts only if it starts with neither baffinve nor baffinlite. So baffinlte
     * gives true and baffinve3g gives false. The short m0, t0, d2 and c1 prefixes match any longer
     * name.
     */
    private static void checkUseOldEasyUX() {
        mUseOldEasyUx = mProductName.startsWith("s2ve") ||
                (mProductName.startsWith("baffin") && !mProductName.startsWith("baffinve")
                        && !mProductName.startsWith("baffinlite")) ||
                mProductName.startsWith("d2") ||
                mProductName.startsWith("m0") ||
                mProductName.startsWith("t0") ||
                mProductName.startsWith("c1");
    }

    /**
     * True for ms01 and five of the tablet prefixes that isViennaEnabled also covers; chagall is
     * not among them.
     */
    private static void checkUseBlackActionBar() {
        mUseBlackActionBar = mProductName.startsWith("ms01") ||
                (mProductName.startsWith("v1a")) || (mProductName.startsWith("vienna")) ||
                (mProductName.startsWith("picasso")) || (mProductName.startsWith("v2")) ||
                (mProductName.startsWith("mondrian"));
    }

    /**
     * True for only three of those prefixes: v1a, vienna and picasso.
     */
    private static void checkUsePhotoNoteActionBar() {
        mUsePhotoNoteActionBar = (mProductName.startsWith("v1a")) || (mProductName.startsWith("vienna")) ||
                (mProductName.startsWith("picasso"));
    }

    private static void checkUsePopupMenuDialog() {
        mUsePopupMenuDialog = (mProductName.startsWith("v1a")) || (mProductName.startsWith("vienna")) ||
                (mProductName.startsWith("picasso")) || (mProductName.startsWith("lt03")) || (mProductName.startsWith("mondrian")) ||
                (mProductName.startsWith("rubens")) || (mProductName.startsWith("millet"));
    }

    /**
     * Prefix test that includes lt03 alongside the hlte, ha3g, h3g and hlltexx prefixes.
     */
    private static void checkWhiteTagBuddy() {
        mUseWhiteTagBuddy = mProductName.startsWith("hlte") ||
                mProductName.startsWith("ha3g") ||
                mProductName.startsWith("h3g") ||
                mProductName.startsWith("lt03")
                || mProductName.startsWith("hlltexx");
    }

    /**
     * Only sets the flag to true. It shares its three prefixes with
     * checkUseSlideShowTabWidgetLRMargin, so both flags are on together.
     */
    private static void checkUseSlideShowMusicAddBtn() {
        if (mProductName.startsWith("degas") || mProductName.startsWith("millet") || mProductName.startsWith("rubens")) {
            mUseSlideShowMusicAddBtn = true;
        }
    }
}
