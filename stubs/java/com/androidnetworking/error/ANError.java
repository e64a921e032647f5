/*
 * Stand-in for the error type of the Fast Android Networking library, which no registry here
 * serves. DataLoader hands one to ConnectionDelegate.onConnectionError when a request fails.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }
}
