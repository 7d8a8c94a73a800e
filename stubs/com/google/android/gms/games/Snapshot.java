/* Stand-in for Google Play Games saved games (not served here): one open saved game. */
package com.google.android.gms.games;

public class Snapshot {
    final String mName;
    byte[] mData;

    Snapshot(String name, byte[] data) {
        mName = name;
        mData = data;
    }

    public void writeBytes(byte[] data) {
        mData = data.clone();
    }
}
