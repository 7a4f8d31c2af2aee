// Part of the com.androidnetworking stand-in (see AndroidNetworking): a failed request.
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(String message) {
        super(message);
    }
}
