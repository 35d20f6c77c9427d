/*
 * A plain holder: the constructor stores the code and the message, and the getters return them.
 * Because the fields are package-private, code in the same package can change them too.
 */
package com.weather.android.weather.commongift.purchaseLib;

/**
 * The result of an in-app billing operation: its response code and a message.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }
}
