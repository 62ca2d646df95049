/*
 * Plain holder for the settings of a share-via transcode job: input, output and icon file names,
 * time range, size and duration caps, codec, resolution and transcode mode. Most fields have only
 * setters, and the fields are package-private, so code in this package reads them directly. The
 * nested classes give the int constants those setters expect.
 */
package com.samsung.app.share.via.external;

import android.content.res.AssetManager;

public class ShareviaObj {
	/**
	 * No access modifier, so these fields are read and written directly by other classes in this
	 * package.
	 */
	String inputFileName;			// input file name
	String outputFileName;			// output file name
	int OutFileResolution;
	String iconFileName;			// icon file name

	int startTime;
	int endTime;
	int maxOutFileDuration;
	int maxOutFileSize;
	int audioOffset;
	int audioLength;

	int videoCodecType;
	int audioCodecType; 

	/**
	 * Shares its name with the nested class transcodeMode; Java keeps fields and types apart, so
	 * both names are valid together.
	 */
	int transcodeMode;				// transcodeMode value
	
	AssetManager assetmngr;
	
	public void setShareViaAssetmngr(AssetManager mgr) {
		assetmngr = mgr;
	}
	
	public int getShareViaAudioOffset() {
		return audioOffset;
	}
	
	public void setShareViaAudioOffset(int time) {
		audioOffset = time;
	}
	
	public int getShareViaAudioLength() {
		return audioLength;
	}
	
	public void setShareViaAudioLength(int time) {
		audioLength = time;
	}
	
	public int getShareViaTranscodeMode() {
		return transcodeMode;
	}
	
	/**
	 * The parameter is called time, but the value is stored as the transcode mode.
	 */
	public void setShareViaTranscodeMode(int time) {
		transcodeMode = time;
	}
	public void setShareViaStartTime(int starttime){
		startTime = starttime;
	}
	
	public void setShareViaEndTime(int endtime){
		endTime = endtime;
	}
	
	public void setShareViamaxDuration(int maxduration){
	    maxOutFileDuration = maxduration;
	}
	
	public void setShareViamaxSize(int maxsize){
	    maxOutFileSize = maxsize;
	}
	
	public void setShareViaVideoCodec(int vtVideoCodec){
		videoCodecType = vtVideoCodec; 
	}
	
	public void setShareViaAudioCodec(int audiocodec){
		audioCodecType = audiocodec;
	}
	
	public void setShareViaInputFilename(String inputfilename){
		inputFileName = inputfilename;
	}
	
	public void setShareViaOutputFilename(String outfilename){
		outputFileName = outfilename;
	}
	
	public void setShareViaIconFileName(String outfilename){
		iconFileName = outfilename;
	}
	
	public void setShareViaOutputFileResolution(int OutfileResolution){
		OutFileResolution = OutfileResolution;
	}
	
	/**
	 * Video and audio codecs share one numbering: video types are 0 to 3 and audio types 4 and 5.
	 */
	public static class codecType{
		
		public static final int VT_VIDEO_CODEC_NONE = 0;
        public static final int VT_VIDEO_CODEC_MP4 = 1;
        public static final int VT_VIDEO_CODEC_H263 = 2;
        public static final int VT_VIDEO_CODEC_H264 = 3;
        public static final int VT_AUDIO_CODEC_MP4 = 4;
        public static final int VT_AUDIO_CODEC_AMR = 5;
	}
	
	/**
	 * Output resolution presets for setShareViaOutputFileResolution(); 0 means keep the input's
	 * resolution.
	 */
	public static class videoResType {
		
		public static final int SV_ORIGINAL		= 0;
		public static final int SV_QCIF			= 1;
		public static final int SV_QVGA			= 2;
		public static final int SV_VGA			= 3;
		public static final int SV_D1			= 4;
		public static final int SV_HD			= 5;
		public static final int SV_FHD			= 6;
	}
	
	public static class transcodeMode {
		
		public static final int SV_SIZECONTROL 	= 0;
		public static final int SV_SOUNDSHOT 	= 1;
		public static final int SV_GOLFSHOT 	= 2;
		
		/**
		 * Equals the number of modes above, 0 to 2, so it can serve as an upper bound.
		 */
		public static final int SV_MAXMODE 		= 3;
		
	}
}
