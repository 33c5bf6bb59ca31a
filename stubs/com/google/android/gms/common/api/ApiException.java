/*
 * Stand-in for Google Play services' API failure (the sign-in service isn't here).
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
