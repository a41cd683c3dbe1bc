// Stand-in for Firebase Realtime Database: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Iterator;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path;

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        // Names are joined unchecked here; the Realtime Database throws DatabaseException for '.',
        // '#', '$', '[' or ']'.
        return new DatabaseReference(db, path.isEmpty() ? name : path + "/" + name);
    }

    public Task<Void> setValue(Object value) {
        removeValue();
        if (value != null) {
            db.values.put(path, value);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        Iterator<String> it = db.values.keySet().iterator();
        while (it.hasNext()) {
            String k = it.next();
            if (k.equals(path) || k.startsWith(path + "/")) {
                it.remove();
            }
        }
        return Tasks.forResult(null);
    }
}
