/*
 * Stand-in for Firebase's instance id service: Firebase's client needs Google's servers, which
 * can't be had here. The token is made on the device, once per process, and handed back through
 * a real play-services Task.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(() -> token);
    }
}
