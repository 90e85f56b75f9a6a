/*
 * Stores and reads files on external storage, in four directories that callers name relative to
 * the storage root through the static setters. Each path is plain string concatenation of the
 * storage root, a configured directory and a file name. Directories therefore need leading and
 * trailing separators, and they must be set before mkdir or any path method is used. mkdir creates
 * the configured directories; saveImage, readImage and compare work on the network-image
 * directory. Bitmaps are written as PNG and may be recycled afterwards.
 */
package com.soltazo.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.http.util.ByteArrayBuffer;

/**
 * 文件的公共类,存储数据到SDcard下
 */
public class FilesUtil {
	/** sd卡的根目录 */
	public static String sd_card = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/** 网络图片转存在SDcard中的文件名 */
	private static String IMAGE_FROM_NET_DIR_PATH;
	/** 相机返回的临时文件夹 */
	private static String TEMP_IMAGE_DIR_PATH;
	/** 语音取的临时文件夹 */
	private static String TEMP_VOICE_DIR_PATH;
	/** 临时取得文本文件存储的地方 */
	private static String TEMP_FILE_DIR_PATH;

	/**
	 * The setters only store the path; the directories are created by mkdir.
	 */
	public static void setNetImageDir(String dir) {
		FilesUtil.IMAGE_FROM_NET_DIR_PATH = dir;
	}

	public static void setTempImageDir(String dir) {
		FilesUtil.TEMP_IMAGE_DIR_PATH = dir;
	}

	public static void setVoiceDIr(String dir) {
		FilesUtil.TEMP_VOICE_DIR_PATH = dir;
	}

	public static void setFileDIr(String dir) {
		FilesUtil.TEMP_FILE_DIR_PATH = dir;
	}

	public static void mkdir() {
		createDir(IMAGE_FROM_NET_DIR_PATH);
		createDir(TEMP_IMAGE_DIR_PATH);
		createDir(TEMP_VOICE_DIR_PATH);
		createDir(TEMP_FILE_DIR_PATH);
	}

	public static void createDir(String dir) {
		if (CommonUtility.isNull(dir)) {
			return;
		}
		// dir is appended to the storage root as is, e.g. "/app/img/" gives root + "/app/img/";
		// mkdirs also creates missing parents, and its result is ignored.
		File mackDir = new File(FilesUtil.sd_card + dir);
		if (!mackDir.exists()) {
			mackDir.mkdirs();
		}
	}

	/**
	 * 根据uuid获取一个临时文件路径(音频)
	 * 
	 */
	public static String getTempVoicePath() {
		return FilesUtil.getUUIDVoicePath();
	}

	/**
	 * 根据uuid获取一个临时文件路径
	 * 
	 * @return
	 */
	public static String getUUIDImgPath() {
		// Only builds a name, creating no file, e.g. root + temp image dir + random UUID +
		// ".png.cache"; an unset directory puts the text null into the path.
		String uuid = FilesUtil.sd_card + FilesUtil.TEMP_IMAGE_DIR_PATH
				+ UUID.randomUUID().toString() + ".png.cache";
		return uuid;
	}

	/**
	 * 根据uuid获取一个临时文件路径(音频)
	 * 
	 * @return
	 */
	private static String getUUIDVoicePath() {
		String uuid = FilesUtil.sd_card + FilesUtil.TEMP_VOICE_DIR_PATH
				+ UUID.randomUUID().toString() + ".amr";
		return uuid;
	}

	/**
	 * 临时文件的存储地址(文本文件)
	 * 
	 * @return
	 */
	public static String getFilePath() {
		// Returns the configured directory under the root; it is not created here.
		return FilesUtil.sd_card + FilesUtil.TEMP_FILE_DIR_PATH;
	}

	/**
	 * 网络图片存储的根目录
	 * 
	 * @return
	 */
	public static String getRootPath() {
		return FilesUtil.sd_card + FilesUtil.IMAGE_FROM_NET_DIR_PATH;
	}

	/**
	 * 向根目录中存储图片
	 * 
	 * @param filename
	 * @param data
	 * @throws IOException
	 */
	public static void saveImage(String filename, byte[] data)
			throws IOException {
		FilesUtil.saveData(FilesUtil.getRootPath(), filename, data);
	}

	/**
	 * 从根目录中获取图片
	 * 
	 * @param filename
	 * @return
	 * @throws IOException
	 */
	public static byte[] readImage(String filename) throws IOException {
		return FilesUtil.readData(FilesUtil.getRootPath(), filename);
	}

	/**
	 * 从指定路径读取文件,文件不存在时返回null
	 * 
	 * @param path
	 * @param name
	 * @return
	 * @throws IOException
	 */
	private static byte[] readData(String path, String name) throws IOException {
		// name is appended with no separator, so path must end with one.
		path += name;
		File file = new File(path);
		if (file.exists()) {
			InputStream input = new FileInputStream(file);
			// Reads 1024-byte chunks into a growable buffer until read returns -1, so the size of
			// the file is not limited by the chunk size.
			ByteArrayBuffer buffer = new ByteArrayBuffer(1024);
			byte[] temp = new byte[1024];
			int len;
			while ((len = input.read(temp)) != -1) {
				buffer.append(temp, 0, len);
			}
			input.close();
			return buffer.toByteArray();
		}
		// A missing file gives null rather than an empty array, so readImage callers must check.
		return null;
	}

	/**
	 * 向指定路径的文件写入数据,文件不存在时先创建,已有内容会被覆盖
	 * 
	 * @param path
	 * @param name
	 * @param data
	 * @throws IOException
	 */
	private static void saveData(String path, String name, byte[] data)
			throws IOException {
		File file = new File(path + name);
		// createNewFile needs the parent directory to exist, e.g. after mkdir; FileOutputStream
		// then truncates, so old content is replaced.
		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream outstream = new FileOutputStream(file);
		try {
			outstream.write(data);
		} finally {
			outstream.close();
		}
	}

	/**
	 * 存入图片
	 * 
	 * @param path
	 * @param bitmap
	 * @return
	 */
	public static boolean saveData(String path, Bitmap bitmap) {
		// Deletes any old file, writes the bitmap as PNG, and returns false only when the file
		// cannot be opened; the result of compress is not checked.
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The bitmap is recycled even after a successful write, so the caller must not draw or
			// reuse it afterwards.
			if (!CommonUtility.isNull(bitmap) && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return true;
	}

	/**
	 * 存入图片
	 * 
	 * @param path
	 * @param bitmap
	 * @param isRecyle
	 *            是否是需要释放内存
	 * @return
	 */
	public static boolean saveData(String path, Bitmap bitmap,
			boolean isRecyle) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Recycles only when isRecyle is true, so callers can keep the bitmap.
			if (!CommonUtility.isNull(bitmap) && !bitmap.isRecycled()
					&& isRecyle) {
				bitmap.recycle();
			}
		}
		return true;
	}

	/**
	 * 判断根目录下的文件是否存在
	 * 
	 * @param filename
	 *            文件名
	 * @return
	 */
	public static boolean compare(String filename) {
		// Looks only in the network-image directory, and returns true for a directory of that name
		// as well.
		String path = FilesUtil.getRootPath() + filename;
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 */
	public static boolean exist(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * 删除一个文件
	 * 
	 * @param filename
	 */
	public static void deleteFile(String path, String filename) {
		if (CommonUtility.isNull(filename)) {
			return;
		}
		File file = new File(path + filename);
		// Only regular files are deleted; directories and missing names are ignored, and the
		// delete result is not checked.
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 删除某个文件夹下的所有文件
	 * 
	 * @param filepath
	 */
	public static void deleteFile(String filepath) {
		if (CommonUtility.isNull(filepath)) {
			return;
		}
		File f = new File(filepath);
		// Deletes only the direct child files. Subdirectories, their contents and the folder
		// itself remain, and a path that is not a directory does nothing.
		if (f.isDirectory()) {
			for (File child : f.listFiles()) {
				if (child.exists() && child.isFile()) {
					child.delete();
				}
			}
		}
	}

}
