package cn.renridex.videochat;

import android.content.Context;

import cn.renridex.videochat.entity.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * Holds the app's one BoxStore, opened by App at start.
 */
public class ObjectBox {
    private static BoxStore boxStore;

    public static void init(Context context) {
        // A process opens the store once; a second Application in the same process (as under a
        // test runner) closes the previous store before opening its own.
        if (boxStore != null) {
            boxStore.close();
        }
        boxStore = MyObjectBox.builder()
                .androidContext(context.getApplicationContext())
                .build();
    }

    public static BoxStore get() {
        return boxStore;
    }
}
