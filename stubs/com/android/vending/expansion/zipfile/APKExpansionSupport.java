/*
 * Replacement for the Play expansion-file zip library (com.android.vending.expansion.zipfile, not
 * served by any registry reachable here): opens the main and patch .obb zips as one ZipResourceFile.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class APKExpansionSupport {

    /**
     * Opens "main.<mainVersion>.<package>.obb" and "patch.<patchVersion>.<package>.obb" from dir;
     * a version of 0 or less, or a file that is not there, is skipped. Null when none is there.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion, File dir)
            throws IOException {
        List<String> paths = new ArrayList<String>();
        File main = new File(dir, "main." + mainVersion + "." + ctx.getPackageName() + ".obb");
        File patch = new File(dir, "patch." + patchVersion + "." + ctx.getPackageName() + ".obb");
        if (mainVersion > 0 && main.isFile()) paths.add(main.getPath());
        if (patchVersion > 0 && patch.isFile()) paths.add(patch.getPath());
        return getResourceZipFile(paths.toArray(new String[0]));
    }

    /**
     * Opens the zips at paths; an entry in a later zip replaces one of the same name in an earlier
     * zip. Null when paths is empty; IOException when one is missing or not a readable zip.
     */
    public static ZipResourceFile getResourceZipFile(String[] paths) throws IOException {
        List<File> files = new ArrayList<File>();
        for (String path : paths) {
            files.add(new File(path));
        }
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }
}
