/*
 * Turns a Volley error's HTTP status code into an Intent with action network_error, carrying an
 * "action" extra chosen by the status code.
 */
package mappen.android.juxtalab.com.mappen.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;

import java.lang.reflect.Method;

public class ErrorHandlerUtil {

    public static void handleError(VolleyError error, Context context, Method retryMethod) {
        // An error without a network response has no status code and skips every step.
        if (error != null && error.networkResponse != null) {
            // For logging, the response body is decoded with the platform default charset.
            Log.d("newNetworkCall", "onErrorResponse: " + new String(error.networkResponse.data));
            Intent intent = new Intent("network_error");
            switch (error.networkResponse.statusCode) {
                case 401:
                    Log.d("newNetworkCall", "onErrorResponse: " + "force logout");
                    intent.putExtra("action", "force_logout");
                    break;
                case 426:
                    Log.d("newNetworkCall", "onErrorResponse: " + "force Update");
                    intent.putExtra("action", "force_update");
                    break;
                case 433:
                    Log.d("newNetworkCall", "onErrorResponse: " + "school locked");
                    intent.putExtra("action", "locked");
                    break;
                // These four status codes share the maintence value, spelled as written here.
                case 503:
                case 427:
                case 500:
                case 504:
                    Log.d("newNetworkCall", "onErrorResponse: " + "maintence");
                    intent.putExtra("action", "maintence");
                    break;
                case 421:
                    // For 421 the extra is set only when the error has a non-empty message;
                    // otherwise the intent gets no action extra.
                    if (!TextUtils.isEmpty(error.getMessage())) {
                        Log.d("newNetworkCall", "onErrorResponse: " + "error message");
                        intent.putExtra("action", "error_message");
                        intent.putExtra("error_message", error.getMessage());

                    }
                    break;
                // Any code not listed above gets the generic value.
                default:
                    Log.d("newNetworkCall", "onErrorResponse: " + new String(error.networkResponse.data));

                    intent.putExtra("action", "error_message_generic");
                    break;
            }
        }
    }
}
