/*
 * True only for a non-null path that names an existing file or directory.
 */
package com.elrilia.nextlauncher.widget.gallery.util;

import java.io.File;

public class FileUtil {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}
}
