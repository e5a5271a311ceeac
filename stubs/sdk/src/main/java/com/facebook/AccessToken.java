// Stand-in for the Facebook SDK's AccessToken: a token made locally for the stand-in login; it also holds the profile that GraphRequest answers with.
package com.facebook;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    /** The profile fields (id, name, email, first_name, last_name) of the logged-in user. */
    final Bundle profile;

    AccessToken(String token, String userId, Set<String> permissions, Bundle profile) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        this.profile = new Bundle(profile);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    /** Makes the token for a login that returned the given profile. */
    public static AccessToken fromLogin(Bundle profile, Set<String> permissions) {
        String userId = profile.getString("id");
        return new AccessToken("stub-facebook-token-" + userId, userId, permissions, profile);
    }
}
