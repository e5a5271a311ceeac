// Stand-in for the Facebook SDK's GraphRequest (the Graph API cannot be reached here): answers "me" locally from the profile of the stand-in login.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the "me" request. Its JSON holds the fields named in the "fields" parameter (comma
 * separated; id and name when absent) that the logged-in profile has: id, name, email,
 * first_name, last_name (see {@link com.facebook.login.LoginManager} for where they come from).
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    /**
     * Answers on the main thread; without an access token the JSON is null.
     */
    public void executeAsync() {
        final JSONObject json = buildMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(json, new GraphResponse(json));
                }
            }
        });
    }

    private JSONObject buildMe() {
        if (accessToken == null) {
            return null;
        }
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        JSONObject json = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                String value = accessToken.profile.getString(name);
                if (!name.isEmpty() && value != null) {
                    json.put(name, value);
                }
            }
        } catch (JSONException e) {
            throw new FacebookException("Could not build the me response", e);
        }
        return json;
    }

    /** Receives the JSON object of a request. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
