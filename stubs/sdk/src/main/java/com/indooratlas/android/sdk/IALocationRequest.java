// Stand-in for the IndoorAtlas SDK IALocationRequest: the default request the app asks for (every simulated fix is delivered).
package com.indooratlas.android.sdk;

public class IALocationRequest {

    private IALocationRequest() {
    }

    public static IALocationRequest create() {
        return new IALocationRequest();
    }
}
