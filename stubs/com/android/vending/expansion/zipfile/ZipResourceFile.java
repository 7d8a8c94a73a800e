/*
 * Replacement for the Play expansion-file zip library (com.android.vending.expansion.zipfile, not
 * served by any registry reachable here): reads the central directory of one or more zips and gives
 * a descriptor at a stored entry's data.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZipResourceFile {
    private static final int END_SIG = 0x06054b50;
    private static final int CENTRAL_SIG = 0x02014b50;
    private static final int LOCAL_SIG = 0x04034b50;
    private static final int END_SIZE = 22;
    private static final int STORED = 0;

    private static final class Entry {
        File file;
        int method;
        long dataOffset;
        long length;
    }

    private final Map<String, Entry> mEntries = new HashMap<String, Entry>();

    ZipResourceFile(List<File> zips) throws IOException {
        for (File zip : zips) {
            RandomAccessFile raf = new RandomAccessFile(zip, "r");
            try {
                readCentralDirectory(zip, raf);
            } finally {
                raf.close();
            }
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long pos, int size) throws IOException {
        byte[] bytes = new byte[size];
        raf.seek(pos);
        raf.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void readCentralDirectory(File zip, RandomAccessFile raf) throws IOException {
        long fileLength = raf.length();
        if (fileLength < END_SIZE) throw new IOException("Not a zip: " + zip);
        // The end record is last, followed by a comment of at most 65535 bytes.
        int tailSize = (int) Math.min(fileLength, END_SIZE + 0xffff);
        ByteBuffer tail = read(raf, fileLength - tailSize, tailSize);
        int end = -1;
        for (int i = tailSize - END_SIZE; i >= 0; i--) {
            if (tail.getInt(i) == END_SIG) { end = i; break; }
        }
        if (end < 0) throw new IOException("No zip end record: " + zip);
        int count = tail.getShort(end + 10) & 0xffff;
        int dirSize = tail.getInt(end + 12);
        long dirOffset = tail.getInt(end + 16) & 0xffffffffL;
        if (dirSize < 0 || dirOffset + dirSize > fileLength) throw new IOException("Bad zip directory: " + zip);

        ByteBuffer dir = read(raf, dirOffset, dirSize);
        int pos = 0;
        for (int n = 0; n < count; n++) {
            if (pos + 46 > dirSize || dir.getInt(pos) != CENTRAL_SIG) throw new IOException("Bad zip entry: " + zip);
            int nameLength = dir.getShort(pos + 28) & 0xffff;
            int extraLength = dir.getShort(pos + 30) & 0xffff;
            int commentLength = dir.getShort(pos + 32) & 0xffff;
            Entry entry = new Entry();
            entry.file = zip;
            entry.method = dir.getShort(pos + 10) & 0xffff;
            entry.length = dir.getInt(pos + 24) & 0xffffffffL;
            long localOffset = dir.getInt(pos + 42) & 0xffffffffL;
            String name = new String(dir.array(), pos + 46, nameLength, StandardCharsets.UTF_8);
            // The local header's name and extra field may differ in length from the central ones.
            ByteBuffer local = read(raf, localOffset, 30);
            if (local.getInt(0) != LOCAL_SIG) throw new IOException("Bad zip local header: " + name);
            entry.dataOffset = localOffset + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
            mEntries.put(name, entry);
            pos += 46 + nameLength + extraLength + commentLength;
        }
    }

    /**
     * A new descriptor on the zip file at the entry's data, for its length. Null when the entry is
     * missing or compressed, because only stored bytes can be read in place.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        Entry entry = mEntries.get(assetPath);
        if (entry == null || entry.method != STORED) return null;
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.dataOffset, entry.length);
        } catch (IOException e) {
            return null;
        }
    }
}
