// Stand-in for Firebase Dynamic Links' ShortDynamicLink: the link built locally by the stand-in.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
