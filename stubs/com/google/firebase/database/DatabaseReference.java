package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for Firebase Realtime Database's reference (see FirebaseDatabase): a path in the tree,
 * whose writes apply at once, as the real client applies them locally.
 */
public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static long lastPushTime;
    private static long pushSequence;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String childPath) {
        List<String> childPathList = new ArrayList<>(path);
        for (String key : childPath.split("/")) {
            if (!key.isEmpty()) {
                childPathList.add(key);
            }
        }
        return new DatabaseReference(database, childPathList);
    }

    /**
     * A child under a new unique key that sorts after the keys pushed before it.
     */
    public DatabaseReference push() {
        return child(newPushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, FirebaseDatabase.toTreeValue(value));
        return Tasks.forResult(null);
    }

    /**
     * Writes each given child (a key or a relative path) and leaves the others as they are.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * The whole tree is local already.
     */
    public void keepSynced(boolean keepSynced) {
    }

    private static synchronized String newPushKey() {
        long now = System.currentTimeMillis();
        pushSequence = now == lastPushTime ? pushSequence + 1 : 0;
        lastPushTime = now;
        char[] random = new char[8];
        for (int i = 0; i < random.length; i++) {
            random[i] = PUSH_CHARS.charAt(RANDOM.nextInt(PUSH_CHARS.length()));
        }
        return encode(now, 8) + encode(pushSequence, 4) + new String(random);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        Arrays.fill(chars, PUSH_CHARS.charAt(0));
        for (int i = length - 1; i >= 0 && value > 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }
}
