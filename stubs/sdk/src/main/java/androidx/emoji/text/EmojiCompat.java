// Stand-in for androidx.emoji EmojiCompat (not served by any registry): uses the system emoji font, so init succeeds at once and text passes through unchanged.
package androidx.emoji.text;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the configuration given to {@link #init(Config)}. No font is downloaded: the emoji
 * glyphs come from the system font, so loading finishes immediately and every registered
 * {@link InitCallback} gets {@link InitCallback#onInitialized()} on the main thread.
 */
public class EmojiCompat {

    public static final int LOAD_STATE_LOADING = 0;
    public static final int LOAD_STATE_SUCCEEDED = 1;
    public static final int LOAD_STATE_FAILED = 2;

    private static final Object LOCK = new Object();
    private static volatile EmojiCompat sInstance;

    private final Config mConfig;
    private final Handler mMainHandler;
    private int mLoadState = LOAD_STATE_LOADING;

    private EmojiCompat(Config config) {
        mConfig = config;
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Initialises the singleton once; later calls return the existing instance.
     */
    public static EmojiCompat init(Config config) {
        if (config == null) {
            throw new NullPointerException("config cannot be null");
        }
        EmojiCompat instance = sInstance;
        if (instance == null) {
            synchronized (LOCK) {
                instance = sInstance;
                if (instance == null) {
                    instance = new EmojiCompat(config);
                    sInstance = instance;
                    instance.load();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the instance made by {@link #init(Config)}.
     *
     * @throws IllegalStateException if init has not been called
     */
    public static EmojiCompat get() {
        EmojiCompat instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("EmojiCompat is not initialized. Please call "
                    + "EmojiCompat.init() to initialize the singleton instance.");
        }
        return instance;
    }

    public int getLoadState() {
        synchronized (LOCK) {
            return mLoadState;
        }
    }

    private void load() {
        final List<InitCallback> callbacks;
        synchronized (LOCK) {
            // The system font already has the emoji glyphs, so there is nothing to fetch.
            mLoadState = LOAD_STATE_SUCCEEDED;
            callbacks = new ArrayList<>(mConfig.mInitCallbacks);
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (InitCallback callback : callbacks) {
                    callback.onInitialized();
                }
            }
        });
    }

    /**
     * Called when loading the emoji data ends.
     */
    public abstract static class InitCallback {
        public void onInitialized() {
        }

        public void onFailed(Throwable throwable) {
        }
    }

    /**
     * Options passed to {@link #init(Config)}.
     */
    public abstract static class Config {
        final List<InitCallback> mInitCallbacks = new ArrayList<>();
        boolean mReplaceAll;

        protected Config() {
        }

        public Config registerInitCallback(InitCallback initCallback) {
            if (initCallback == null) {
                throw new NullPointerException("initCallback cannot be null");
            }
            mInitCallbacks.add(initCallback);
            return this;
        }

        public Config setReplaceAll(boolean replaceAll) {
            mReplaceAll = replaceAll;
            return this;
        }
    }
}
