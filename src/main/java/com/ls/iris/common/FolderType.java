/*
 * Enum of folder kinds that StorageDirs.getFolder turns into directories.
 */
package com.ls.iris.common;

public enum FolderType {
	RECORDINGS;
}
