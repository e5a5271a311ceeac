// Stand-in for androidx.emoji FontRequestEmojiCompatConfig (not served by any registry): keeps the font request but does not query a font provider; the system emoji font is used.
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

/**
 * An {@link EmojiCompat.Config} that names a downloadable font. The request is kept for the
 * record; no provider is contacted.
 */
public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {

    private final FontRequest mRequest;

    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
        if (context == null || request == null) {
            throw new NullPointerException("context and request cannot be null");
        }
        mRequest = request;
    }

    public FontRequest getFontRequest() {
        return mRequest;
    }
}
