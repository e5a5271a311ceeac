// Stand-in for Firebase Dynamic Links (Google's link service cannot be reached here): builds links locally and reads a link back from the Intent that opened the app.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Dynamic links without the service. A dynamic link here is
 * {@code https://<domain>/?link=<deep link>&...}; opening the app with such a link (or with
 * the deep link itself) as the Intent's data makes {@link #getDynamicLink(Intent)} return the
 * deep link. Short links are not shortened: the short link is the long link.
 */
public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static synchronized FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * The deep link in the Intent's data: the "link" query parameter of a dynamic link, or the
     * data Uri itself. The task succeeds with null when the Intent has no data.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri link = data;
        if (data.isHierarchical()) {
            String inner = data.getQueryParameter(DynamicLink.PARAM_LINK);
            if (inner != null && !inner.isEmpty()) {
                link = Uri.parse(inner);
            }
        }
        return Tasks.forResult(new PendingDynamicLinkData(link));
    }
}
