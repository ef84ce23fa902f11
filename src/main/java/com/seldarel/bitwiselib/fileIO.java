package com.seldarel.bitwiselib;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/** The bundle update's file helpers: copy one file, delete a folder with all it holds. */
public class fileIO {

	public static void copyFile(String src, String dst) throws IOException {
		FileUtils.copyFile(new File(src), new File(dst));
	}

	public static boolean deleteDir(File dir) {
		return FileUtils.deleteQuietly(dir);
	}
}
