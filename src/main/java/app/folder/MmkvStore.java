/*
 * Gives access to the default MMKV instance through a static field that is reassigned on every
 * getInstance call, while the wrapper object is created only once.
 */
package app.folder;

import com.tencent.mmkv.MMKV;

public class MmkvStore {
    public static MMKV store;

    public static MmkvStore instance = null;

    public static MmkvStore getInstance() {
        store = MMKV.defaultMMKV();
        if (instance == null) {
            instance = new MmkvStore();
        }
        return instance;
    }

}
