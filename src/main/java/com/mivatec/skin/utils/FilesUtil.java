/*
 * Points the shared file utility at four app-specific subdirectories for network images, temporary
 * images, voice and other files, then creates them; the paths must be set before mkdir runs.
 */
package com.mivatec.skin.utils;

public class FilesUtil extends com.soltazo.common.utils.FilesUtil {
	private final static String NET_IMG_DIR = "/skin/net_img/";
	private final static String TEMP_IMG_DIR = "/skin/temp_img/";
	private final static String TEMP_VOICE_DIR = "/skin/temp_voice/";
	private final static String TEMP_FILE_DIR = "/skin/temp_file/";

	public static void createDir(){
		FilesUtil.setNetImageDir(NET_IMG_DIR);
		FilesUtil.setTempImageDir(TEMP_IMG_DIR);
		FilesUtil.setVoiceDIr(TEMP_VOICE_DIR);
		FilesUtil.setFileDIr(TEMP_FILE_DIR);
		FilesUtil.mkdir();
	}
}
