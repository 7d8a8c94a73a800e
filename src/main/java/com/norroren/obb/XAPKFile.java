/*
 * Holds three final values fixed by the constructor: a main flag, a file version and a size.
 */
package com.norroren.obb;

public class XAPKFile {
	 public final boolean mIsMain;
     public final int     mFileVersion;
     public final long    mFileSize;

     public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
         mIsMain = isMain;
         mFileVersion = fileVersion;
         mFileSize = fileSize;
     }
};
