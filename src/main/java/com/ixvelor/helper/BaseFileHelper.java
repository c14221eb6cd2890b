package com.ixvelor.helper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files in folders under one root folder: the app folder on the SD card (FileHelper.getRootDir),
 * or, for AppFileHelper, the app's private files folder.
 */
public class BaseFileHelper {

	protected File rootDir;
	protected String rootPath;

	protected BaseFileHelper() {
		super();
	}

	/**
	 * Only getInstance uses this; rootPath is the absolute form of root.
	 */
	private BaseFileHelper(String root) {
		rootDir = new File(root);
		rootPath = rootDir.getAbsolutePath();
	}

	/**
	 * sdcard true: rooted at FileHelper.getRootDir, which falls back to the private files folder
	 * when no SD card is mounted; false: AppFileHelper's private files folder.
	 */
	public static BaseFileHelper getInstance(boolean sdcard, Context context) {
		if (sdcard) {
			return new BaseFileHelper(FileHelper.getRootDir(context));
		}
		return AppFileHelper.getInstance(context);
	}

	/**
	 * The file name in folder dir, both made when missing; an existing file is left as it is.
	 */
	public File create(String dir, String name) throws IOException {
		File folder = new File(rootDir, dir);
		// Returns false when the folder exists or can't be made; in the second case createNewFile
		// then throws IOException.
		folder.mkdirs();
		File file = new File(folder, name);
		file.createNewFile();
		return file;
	}

	/**
	 * Writes the rest of in to the file name in folder dir, after its content when append is
	 * true, in place of it when false. The stream stays open.
	 */
	public File create(InputStream in, String dir, String name, boolean append) throws IOException {
		File file = create(dir, name);
		FileOutputStream out = new FileOutputStream(file, append);
		try {
			// Copies 8 KB at a time until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Closed even when reading or writing fails; a partial file remains then.
			out.close();
		}
		return file;
	}

	public boolean deleteFile(String dir, String name) {
		// False when the file is missing or can't be removed.
		return new File(new File(rootDir, dir), name).delete();
	}
}
