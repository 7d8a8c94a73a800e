/*
 * Stand-in for Google Play Games saved games (not served here), reduced to what the project
 * uses: open a saved game by name (made when missing), write it, commit it into Games' store.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class SnapshotsClient {
    SnapshotsClient() {
    }

    public Task<Snapshot> open(String name) {
        byte[] saved = Games.sSaved.get(name);
        return new Task<>(new Snapshot(name, saved != null ? saved : new byte[0]), null);
    }

    public Task<Void> commitAndClose(Snapshot snapshot) {
        Games.sSaved.put(snapshot.mName, snapshot.mData);
        return new Task<>(null, null);
    }
}
