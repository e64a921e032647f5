/*
 * Callbacks a network request reports to: success as a JSON object or as raw text, failure as a
 * status and message or as a library error.
 */
package sy.sawaisp.sawapp.controller.interfaces;

import com.androidnetworking.error.ANError;

import org.json.JSONObject;

public interface ConnectionDelegate {
    void onConnectionSuccess(JSONObject response);

    void onConnectionSuccess(String response);

    void onConnectionError(int status, String messageResponse);

    void onConnectionError(ANError error);
}
