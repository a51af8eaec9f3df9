// Stand-in for React Native's com.facebook.react.bridge.NoSuchKeyException, thrown when a map is
// read under a key it does not hold.
package com.facebook.react.bridge;

public class NoSuchKeyException extends RuntimeException {

    public NoSuchKeyException(String msg) {
        super(msg);
    }
}
