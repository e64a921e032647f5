/*
 * Stand-in for Firebase's instance id result: Firebase's client needs Google's servers, which
 * can't be had here.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
