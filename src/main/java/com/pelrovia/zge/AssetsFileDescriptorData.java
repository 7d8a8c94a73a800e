package com.pelrovia.zge;

import java.io.FileDescriptor;

/**
 * The answer to the engine's file lookup: read Length bytes of FD from Offset on. FD can be a
 * whole loose file (Offset 0) or a larger file that holds the data, such as a zip or the APK.
 */
public class AssetsFileDescriptorData {
    public FileDescriptor FD;
    public long Offset;
    public long Length;
}
