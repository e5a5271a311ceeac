// Stand-in for the Facebook SDK's CallbackManager (Facebook Login cannot be reached here): routes activity results to the stand-in LoginManager.
package com.facebook;

import android.content.Intent;

/**
 * Hands activity results on to the callbacks registered with it. Pass every onActivityResult
 * to it.
 */
public interface CallbackManager {

    /**
     * @return true if a registered callback handled the result
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
