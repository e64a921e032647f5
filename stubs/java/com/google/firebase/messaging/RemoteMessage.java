/*
 * Stand-in for Firebase's push message: Firebase's client needs Google's servers, which can't be
 * had here. It carries the message's data, as the push service hands it to the app.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
