/*
 * Static helpers for finding storage folders, reading device identifiers and a stored phone
 * number, and checking, deleting, listing, sizing, zipping and appending to files. The class keeps
 * no state, and its methods build on each other. getRootDir relies on isSDCardAvailable and
 * createDirs, and the zip methods use isExistFolder, createDirs and getFileOutStream. deleteFolder
 * and deleteAllFile call each other to remove a tree depth first, and getFolderSize recurses into
 * subfolders to add up file lengths.
 */
package com.ixvelor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelper {

	/**
	 * 获取SD卡根目录
	 * 
	 * @param context
	 * @return 返回SD卡根路径
	 */
	public static String getSDCardDir(Context context) {
		String folderDir = null;
		// Only the mounted external storage state counts. Any other state returns null, so callers
		// must handle a null path.
		boolean bExistSDCard = isSDCardAvailable();
		if (bExistSDCard) {
			folderDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			folderDir = null;
		}

		return folderDir;
	}

	/**
	 * 获取APP的根目录
	 * 
	 * @param context
	 * @return 返回APP根路径
	 */
	public static String getRootDir(Context context) {
		String folderDir = null;
		boolean bExistSDCard = isSDCardAvailable();
		// External storage is preferred. Otherwise the same fixed subfolder name is placed under
		// the app's private files directory, so a path is always returned.
		if (bExistSDCard) {
			folderDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HangZhouTong";
		} else {
			folderDir = context.getFilesDir() + File.separator + "HangZhouTong";
		}
		// The folder is created before returning, but a failed mkdirs is not reported, so the
		// returned path may not exist yet.
		createDirs(folderDir);
		return folderDir;
	}

	/**
	 * 获取imsi
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		// A null or empty subscriber id becomes the empty string, so callers never receive null.
		if (imsi == null || imsi.length() == 0) {
			imsi = "";
		}
		return imsi;
	}
	
	/**
	 * 采集系统客户端号码规范
	 * 获取imsi，为空时返回15个0
	 * 
	 * @param context
	 * @return
	 */
	public static String getCollctionIMSI(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		// Unlike getIMSI, a missing id becomes fifteen zeros, which keeps a fixed-length value for
		// the collection format named in the method's doc.
		if (imsi == null || imsi.length() == 0) {
			imsi = "000000000000000";
		}
		return imsi;
	}

	/**
	 * 获取IMEI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		// A null or empty device id becomes "" so callers can use the result without a null check.
		if (imei == null || imei.length() == 0) {
			imei = "";
		}
		return imei;
	}

	/**
	 * 获得用户手机号码
	 * 
	 * @param context
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		SharedPreferences sp = context.getSharedPreferences("client", Context.MODE_PRIVATE);
		// Reads from the private "client" preferences. A missing key yields "", which the next
		// check turns into six zeros.
		String phoneNumber = sp.getString("phoneNumber", "");
		if (phoneNumber == null || phoneNumber.length() == 0) {
			phoneNumber = "000000";
		}
		return phoneNumber;
	}

	/**
	 * 判断当前文件或文件夹是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isExist(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	/**
	 * 获得指定文件大小
	 * 
	 * @param path
	 * @return 文件不存在或不是文件时返回-1
	 */
	public static long getFileSize(String path) {
		File file = new File(path);
		long size = -1;
		// Directories and missing paths both give -1, so a return of 0 means an existing empty
		// file.
		if (file.exists() && file.isFile()) {
			size = file.length();
			return size;
		}
		return size;
	}

	/**
	 * 判断文件夹是否存在
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isExistFolder(String path) {

		boolean bRet = false;
		// Null, empty or whitespace-only paths return false without touching the file system. An
		// existing regular file also returns true, not only a folder.
		if ((path != null) && (!path.trim().equals(""))) {
			File fc = null;
			try {
				fc = new File(path);
				bRet = fc.exists();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		return bRet;
	}

	/**
	 * 删除指定文件夹
	 * 
	 * @param folderPath
	 */
	public static boolean deleteFolder(String folderPath) {
		boolean isSucceed = false;
		try {
			// The contents must go first because File.delete only removes an empty directory.
			deleteAllFile(folderPath); // 删除完里面所有内容
			File myFilePath = new File(folderPath);
			myFilePath.delete(); // 删除空文件夹
			// Success here means only that no exception was thrown; the boolean results of the
			// deletes are not consulted.
			isSucceed = true;
		} catch (Exception e) {
		}
		return isSucceed;
	}

	/**
	 * 删除文件夹里面的所有文件
	 * 
	 * @param path
	 *            String 文件夹路径 如 c:/fqf
	 * @return
	 */
	public static boolean deleteAllFile(String path) {
		boolean bea = false;
		File file = new File(path);
		if (!file.exists()) {
			return bea;
		}
		if (!file.isFile()) {
			String[] tempList = file.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				// A separator is added only when path lacks a trailing one, so "a/" plus "b" and
				// "a" plus "b" both give "a/b".
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[i]);
				} else {
					temp = new File(path + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					// Subfolders recurse through deleteFolder, which empties and then removes
					// them. The flag becomes true once any subfolder is seen, whatever the delete
					// results.
					FileHelper.deleteFolder(path + "/" + tempList[i]);// 先删除文件夹里面的文件
					bea = true;
				}
			}
		} else {
			// When path names a single file, that file itself is deleted and its result is
			// returned.
			bea = file.delete();
		}
		return bea;
	}

	/**
	 * 删除指定文件
	 * 
	 * @param filePathAndName
	 *            String[] 文件路径及名称 如c:/fqf.txt
	 * @return boolean
	 */
	public static boolean deleteFile(String[] filePathAndName) {
		boolean bea = false;
		try {
			// The flag reflects only the last entry. For ["a.txt", "missing.txt"], the first file
			// is deleted but the result is false.
			for (String fileName : filePathAndName) {
				File myDelFile = new File(fileName);
				if (myDelFile.isFile() && myDelFile.exists()) {
					myDelFile.delete();
					bea = true;
				} else {
					bea = false;
				}
			}
		} catch (Exception e) {

		}
		return bea;
	}

	/**
	 * 创建文件夹
	 * 
	 * @param folderPath
	 *            文件夹 可以多级
	 * @return 路径为空或创建失败返回false
	 */
	public static boolean createDirs(String folderPath) {
		boolean bFlag = true;
		// Null or empty returns false, and an already existing path returns true without calling
		// mkdirs.
		if (folderPath == null || folderPath.length() == 0) {
			bFlag = false;
		} else {
			File myFilePath = new File(folderPath);
			if (!myFilePath.exists()) {
				bFlag = myFilePath.mkdirs();
			}
		}
		return bFlag;
	}

	/**
	 * 压缩文件列表中的文件
	 * 
	 * @param path
	 * @param zipFile
	 * @param srcFiles
	 * @return
	 */
	public static boolean zipFiles(String path, String zipFile, List<String> srcFiles) {
		if ((zipFile == null) || (srcFiles == null) || (srcFiles.size() == 0)) {
			throw new IllegalArgumentException("The arguments are valid!");
		}
		if (!isExistFolder(path)) {
			createDirs(path);
		}

		// The archive and every source are resolved under path, so srcFiles holds names relative
		// to it. For example, path "/x" with "a.log" reads "/x/a.log" and stores the entry as
		// "a.log".
		zipFile = path + File.separator + zipFile;

		// Passing true deletes any existing archive first, so new entries are not mixed with old
		// content.
		ZipOutputStream zos = new ZipOutputStream(getFileOutStream(zipFile, true));
		byte[] buf = new byte[1024];
		FileInputStream input = null;
		String fileName = null;

		int len = srcFiles.size();
		for (int i = 0; i < len; i++) {
			try {
				fileName = srcFiles.get(i);
				input = new FileInputStream(path + File.separator + fileName);
				ZipEntry ze = new ZipEntry(fileName);
				zos.putNextEntry(ze);

				int readLen = 0;
				// Copies in 1 KB chunks until read returns -1 at the end of the stream.
				while ((readLen = input.read(buf)) != -1) {
					zos.write(buf, 0, readLen);
				}
			} catch (Exception ee) {
				// The first source that fails stops the loop and returns false.
				return false;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e2) {
					}
				}
			}
		}
		if (zos != null) {
			try {
				// Closing finishes the last entry and writes the zip central directory, which the
				// archive needs to be readable.
				zos.close();
			} catch (Exception e2) {
			}
		}

		return true;
	}

	/**
	 * 压缩文件列表中的文件
	 * 
	 * @param path
	 * @param zipFile
	 * @param srcFiles
	 * @return
	 */
	public static boolean zipFiles(String path, String zipFile, String[] srcFiles) {
		// Same behaviour as the List overload, but iterating an array.
		if ((zipFile == null) || (srcFiles == null) || (srcFiles.length == 0)) {
			throw new IllegalArgumentException("The arguments are valid!");
		}
		if (!isExistFolder(path)) {
			createDirs(path);
		}

		zipFile = path + File.separator + zipFile;

		ZipOutputStream zos = new ZipOutputStream(getFileOutStream(zipFile, true));
		byte[] buf = new byte[1024];
		FileInputStream input = null;
		String fileName = null;

		int len = srcFiles.length;
		for (int i = 0; i < len; i++) {
			try {
				fileName = srcFiles[i];
				input = new FileInputStream(path + File.separator + fileName);
				ZipEntry ze = new ZipEntry(fileName);
				zos.putNextEntry(ze);

				int readLen = 0;
				while ((readLen = input.read(buf)) != -1) {
					zos.write(buf, 0, readLen);
				}
			} catch (Exception ee) {
				return false;
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e2) {
					}
				}
			}
		}
		if (zos != null) {
			try {
				zos.close();
			} catch (Exception e2) {
			}
		}

		return true;
	}

	/**
	 * 创建文件流
	 * 
	 * @param file
	 *            文件名
	 * @param bNeedOverload
	 *            当文件存在时的处理标志
	 * @return 为空时表示获取失败； 否则返回文件流
	 */
	public static FileOutputStream getFileOutStream(String file, boolean bNeedOverload) {
		File objFile = new File(file);
		// With bNeedOverload true, an existing file is deleted so that createNewFile below starts
		// from an empty file.
		if (bNeedOverload && objFile.exists()) {
			objFile.delete();
		}

		// 创建目录
		int lastPos = file.lastIndexOf("/");
		String dirPath = file.substring(0, lastPos + 1);
		createDirs(dirPath);

		FileOutputStream fileStream = null;
		try {
			objFile.createNewFile();
			fileStream = new FileOutputStream(objFile);
		} catch (Exception e) {
			// On failure the exception is only printed and null is returned, so callers must check
			// the stream.
			e.printStackTrace();
		}

		return fileStream;
	}

	/**
	 * 获得指定文件夹中的文件列表 (当前文件夹)
	 * 
	 * @param folderPath
	 * @return
	 */
	public static String[] getFiles(String folderPath) {
		String[] retStr = null;
		// Returns null for a missing path, which is distinct from the empty array returned for an
		// empty folder.
		if (!isExistFolder(folderPath)) { // 这里进行一个文件目录是否存在的判断。
			return retStr;
		}
		File f = new File(folderPath);
		retStr = f.list();
		return retStr;
	}

	/**
	 * 获得Log文件名称
	 * 
	 * @param folderPath
	 * @return
	 */
	public static String[] getLogFiles(String folderPath) {
		String[] retStr = null;
		if (!isExistFolder(folderPath)) { // 这里进行一个文件目录是否存在的判断。
			return retStr;
		}
		File f = new File(folderPath);
		retStr = f.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Compares the text after the last dot, so "app.LOG" matches. A name with no dot
				// is compared whole, so a file named just "log" matches too.
				String sSub = name.substring(name.lastIndexOf(".") + 1);
				return sSub.equalsIgnoreCase("log");
			}
		});
		return retStr;
	}

	/**
	 * 追加字符串到指定文件
	 * 
	 * @param fileFullPath
	 *            指定文件名
	 * @param append
	 *            追加的字符串
	 * @return 参数为空时返回false, 否则返回true
	 */
	public static boolean appendUTF8(String fileFullPath, String append) {
		boolean bRet = true;
		if ((fileFullPath != null) && (append != null)) {
			FileOutputStream fos = null;

			try {
				File file = new File(fileFullPath);
				if (!file.exists()) {
					file.createNewFile();
				}

				// Append mode keeps the existing content and adds the new bytes at the end.
				fos = new FileOutputStream(file, true);
				// The text is encoded as UTF-8 explicitly rather than with the platform default
				// charset.
				byte[] data = append.getBytes("UTF-8");
				fos.write(data, 0, data.length);

			} catch (IOException e) {
				// I/O errors are only printed and the method still returns true, so true means the
				// arguments were non-null.
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception ee) {
					}
				}
			}
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * 获得指定文件夹的大小 (当前文件夹 + 子文件夹 ).
	 * 
	 * @param path
	 * @return
	 */
	public static long getFolderSize(String path) {
		if (path == null) {
			return 0;
		}
		long nSize = 0;
		File f = new File(path);
		// A regular file or a missing path adds nothing and gives 0; only directories are summed.
		if (f.isDirectory() && f != null) {
			File[] flist = f.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					// Subdirectories recurse. For example, a folder with a 10-byte file and a
					// subfolder holding a 5-byte file totals 15.
					nSize = nSize + getFolderSize(flist[i].getPath());
				} else {
					nSize = nSize + flist[i].length();
				}
			}
		}

		return nSize;
	}

	/**
	 * 判断设备是否存在SDCard
	 * 
	 * @return true 存在 ; false 不存在
	 */
	public static boolean isSDCardAvailable() {
		String sdStatus = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		return sdStatus.equals(Environment.MEDIA_MOUNTED);
	}
}
