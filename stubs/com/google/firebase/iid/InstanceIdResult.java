// Stand-in for Firebase Instance ID's result (com.google.firebase.iid.InstanceIdResult): the
// installation id and its push token.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
