// Stand-in for Firebase Instance ID's InstanceIdResult: the locally made id and token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
