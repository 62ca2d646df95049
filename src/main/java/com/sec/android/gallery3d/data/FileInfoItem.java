/*
 * Holds one file-table row of a media file and, after checkFileType, four feature flags found by
 * probing the file: note data, sound scene, DRM, and a 3D panorama key in the JPEG header.
 * getFileInfoBinaryType packs the flags into one bitmask and setFileInfoBinaryType unpacks one, so
 * the flags can be stored as a single number. getHashKey turns the identity fields into a key.
 */
package com.sec.android.gallery3d.data;

import com.sec.android.gallery3d.app.GalleryApp;
import com.sec.android.gallery3d.common.Utils;
import com.sec.android.gallery3d.util.GalleryFeature;
import com.sec.samsung.collage.app.imagenote.photonote.PhotoNote;
import com.sec.samsung.collage.controller.SoundSceneCmd;

import java.io.File;
import java.io.FileInputStream;

public class FileInfoItem {

    public long hashKey = 0;    // key for HashMap
    public long id = 0;         // ID column of file table
    public String data = "";    // file path string (/storage/emulated/0/DCIM/2015083193535555.jpg)
    public long size = 0;       // File size
    public long date_taken = 0; // date taken
    public long date_modify = 0; // date modified
    public String mime_type = ""; // image/jpeg
    public String display_name = ""; // 20150831151500.jpg 
    
    /**
     * Feature flags where any value above 0 means set; checkFileType sets them to 1,
     * setFileInfoBinaryType to the bit value itself.
     */
    public long note_info = 0;
    public long sound_scene = 0;
    public long drm = 0;
    public long panorama_3d = 0;
    public static final long FILE_INFO_NOTE_TYPE = 0x0001;
    public static final long FILE_INFO_SOUND_SCENE = 0x0002;
    public static final long FILE_INFO_DRM = 0x0004;
    public static final long FILE_INFO_3D_PANORAMA = 0x0008;
    
    private StringBuilder mStrBuilder = new StringBuilder();
    private final GalleryApp mApplication;
    
    public FileInfoItem(GalleryApp app) {
        mApplication = app;
        init();
    }

    private void init() {
        hashKey = 0;
        id = 0;
        data = "";
        size = 0;
        date_taken = 0;
        
        note_info = 0;
        sound_scene = 0;
        drm = 0;
        panorama_3d = 0;
    }

    /**
     * Hashes the string id_data_size_date_taken; for id 12, data /a.jpg, size 300 and date 1000
     * that is "12_/a.jpg_300_1000". The int hash is widened to long, so the key stays in int
     * range, and equal fields give equal keys.
     */
    private long createHashKey() {
    	
        mStrBuilder.setLength(0);
        hashKey = mStrBuilder.append(id).append('_').append(data).append('_').append(size).append('_').append(date_taken).toString().hashCode();
        return hashKey;
    }

    public long getHashKey() {
        return createHashKey();
    }

    /**
     * Runs the four probes only when data names an existing regular file; a null data makes new
     * File throw, which the catch prints.
     */
    public void checkFileType() {
        try {
            File image = new File(data);
            
            if (image != null) {
                if (image.isFile()) {
                    checkNoteInfo();
                    checkSoundScene();
                    checkDrm();
                    check3DPanorama();
                }
            }
        } catch(NullPointerException e) {
            e.printStackTrace();   
        }
    }

    /**
     * Morpho Panorama data key value Must be "MPPA" (0x4D,0x50,0x50,0x41)
     */
    private static final String MORPHO_PANORAMA_DATA_KEY_STR = "MPPA";

    /**
     * must 4 byte
     */
    private static final int MORPHO_PANORAMA_DATA_KEY_STR_LEN = 4;
    
    /**
     * 1k
     */
    private static final int MAX_READ_LEN = 1024;

    /**
     * Skips the first two bytes, reads up to 1024 more and walks the JPEG markers in them, setting
     * panorama_3d to 1 when an APP9 segment holds the 4 ASCII bytes of
     * MORPHO_PANORAMA_DATA_KEY_STR.
     */
    private void check3DPanorama() {
        if (data == null || !GalleryFeature.mUse3DPanorama) {
            return;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(data);
            final byte[] buffer = new byte[MAX_READ_LEN];
            int header_size = 0;

            fis.skip(2);
            // len = file read bytes
            int len = fis.read(buffer);
            for (int i = 0; i < len; i++) {
                if (buffer[i] == (byte) 0xFF) {
                    i++;
                    // Is the app data field APP9 (0xE9) ?
                    if (buffer[i] == (byte) 0xE9) {
                        i++;
                        // The segment length is big-endian and counts its own two bytes: 0x00 0x12
                        // gives 18, leaving a 16-byte payload from the new i.
                        header_size = ((0xFF & buffer[i]) << 8)
                                | (0xFF & buffer[i + 1]);
                        i = i + 2;

                        // The segment is searched only when it lies within the bytes read; each
                        // 4-byte window from the payload start is compared with the key.
                        if (i + header_size - 2 < len) {
                            for (int j = 0; j < header_size - MORPHO_PANORAMA_DATA_KEY_STR_LEN; j++) {
                                byte[] check_buffer = new byte[MORPHO_PANORAMA_DATA_KEY_STR_LEN];
                                for (int k = 0; k < MORPHO_PANORAMA_DATA_KEY_STR_LEN; k++) {
                                    check_buffer[k] = buffer[i + j + k];
                                }

                                String key_str = new String(check_buffer);
                                if (key_str.equals(MORPHO_PANORAMA_DATA_KEY_STR)) {
                                    panorama_3d = 1;
                                    break;
                                }
                            }
                        }
                    } else {
                        // stop at any marker other than APPn (0xE0~0xEF)
                        if (buffer[i] < (byte) 0xE0 || buffer[i] > (byte) 0xEF) {
                            break;
                        }
                        i++;
                        // Any other APPn segment is skipped by its length, and the outer
                        // byte-by-byte scan then finds the next 0xFF.
                        header_size = ((0xFF & buffer[i]) << 8)
                                | (0xFF & buffer[i + 1]);
                        i = i + (header_size - 2);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception leaves panorama_3d as it was.
            e.printStackTrace();
        } finally{
            Utils.closeSilently(fis);
        }
    }
    
    
    
    /**
     * Only the mUseSPenSDK30 feature sets note_info; with mUseImageNote alone the method returns
     * without change.
     */
    private void checkNoteInfo() {
        if (!GalleryFeature.mUseImageNote && !GalleryFeature.mUseSPenSDK30) {
            return;
        }
        if (GalleryFeature.mUseSPenSDK30) {
            note_info = PhotoNote.getImageNoteType(mApplication.getAndroidContext(), data);   
        }
    }
    
    private void checkSoundScene()
    {
        if (SoundSceneCmd.isSoundScene(data)) {
            sound_scene = 1;           
        }       
    }
    
    private void checkDrm() {
        if (mApplication.getDrmUtil().isDrm(data)) {
            drm = 1;
        }
    }
    
    /**
     * For example note_info 3 and drm 1 give 0x1 | 0x4 = 0x5.
     */
    public long getFileInfoBinaryType()
    {
        long binary = 0;
        if (note_info > 0) {
            binary = binary | FILE_INFO_NOTE_TYPE;    
        }
        if (sound_scene > 0) {
            binary = binary | FILE_INFO_SOUND_SCENE;            
        }
        if (drm > 0) {
            binary = binary | FILE_INFO_DRM;            
        }
        if (panorama_3d > 0) {
            binary = binary | FILE_INFO_3D_PANORAMA;
        }
        return binary;
    }
    
    /**
     * Each flag keeps its masked bit, so 0x6 gives sound_scene 2 and drm 4 rather than 1; since
     * getFileInfoBinaryType tests for values above 0, packing again returns 0x6.
     */
    public void setFileInfoBinaryType(long binaryValue) {
        note_info = binaryValue & FILE_INFO_NOTE_TYPE;
        sound_scene = binaryValue & FILE_INFO_SOUND_SCENE;
        drm = binaryValue & FILE_INFO_DRM;
        panorama_3d = binaryValue & FILE_INFO_3D_PANORAMA;
    }
    
    /**
     * Returns the bits of fileInfoType that are set in binaryValue: FILE_INFO_DRM against 0x5
     * gives 4, against 0x2 gives 0.
     */
    public long checkFileInfoBinaryType(long fileInfoType, long binaryValue) {
        return (binaryValue & fileInfoType);
    }

}
