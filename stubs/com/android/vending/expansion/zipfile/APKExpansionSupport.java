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
        if (mainVersion > 0) paths.add(new File(dir, "main." + mainVersion + "." + ctx.getPackageName() + ".obb").getPath());
        if (patchVersion > 0) paths.add(new File(dir, "patch." + patchVersion + "." + ctx.getPackageName() + ".obb").getPath());
        return getResourceZipFile(paths.toArray(new String[0]));
    }

    /**
     * Opens the zips that exist among paths; an entry in a later zip replaces one of the same name
     * in an earlier zip. Null when none exists; IOException when one is not a readable zip.
     */
    public static ZipResourceFile getResourceZipFile(String[] paths) throws IOException {
        List<File> files = new ArrayList<File>();
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) files.add(file);
        }
        return files.isEmpty() ? null : new ZipResourceFile(files);
    }
}
