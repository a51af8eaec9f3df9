// Stand-in for React Native's com.facebook.react.bridge.Promise: the answer a @ReactMethod gives
// to the JS call that passed it.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);
}
