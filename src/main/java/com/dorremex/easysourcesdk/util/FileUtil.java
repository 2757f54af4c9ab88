/*
 * Plain file helpers: an existence check, creation that replaces any old file, a stream copy that
 * can also move, and a recursive delete that removes children before their parent.
 */
package com.dorremex.easysourcesdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtil {

	public boolean isFileExists(String dir, String name) {
		return new File(dir, name).exists();
	}

	/**
	 * 新建文件, 已存在时先删除
	 */
	public File createFile(String dir, String name) throws IOException {
		File folder = new File(dir);
		// A missing directory is created, and failure to create it ends in IOException.
		if (!folder.exists() && !folder.mkdirs()) {
			throw new IOException("无法创建目录: " + dir);
		}
		File file = new File(folder, name);
		if (file.exists()) {
			// Any existing file is removed so the caller always gets a fresh empty file.
			file.delete();
		}
		file.createNewFile();
		return file;
	}

	/**
	 * @param deleteSource 复制后删除源文件
	 */
	public void copyFile(String src, String dst, boolean deleteSource) throws IOException {
		File dstFile = new File(dst);
		dstFile.getParentFile().mkdirs();
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dstFile);
		try {
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read returns -1.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
		// The source is deleted only after both streams have closed, so a true flag turns the copy
		// into a move.
		if (deleteSource) {
			new File(src).delete();
		}
	}

	/**
	 * 删除文件或目录(含子目录)
	 */
	public void delete(File file) {
		// listFiles returns null for a plain file, which is where the recursion stops.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
