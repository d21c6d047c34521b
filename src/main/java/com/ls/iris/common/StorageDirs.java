/*
 * Maps a FolderType to a directory under the external storage root, returning null when that root
 * is null.
 */
package com.ls.iris.common;

import android.os.Environment;

import java.io.File;

public class StorageDirs {
	public static final File getFolder(FolderType type) {
		File result = null;
		File external = Environment.getExternalStorageDirectory();
		if (external != null) {
			switch (type) {
				case RECORDINGS:
					// Only builds the path; the directory is not created here.
					result = new File(external, "Recordings");
				break;
			}
		}
		return result;
	}
}
