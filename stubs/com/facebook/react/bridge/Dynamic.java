// Stand-in for React Native's com.facebook.react.bridge.Dynamic: one value of a JS map or array,
// read as the type the caller asks for.
package com.facebook.react.bridge;

public interface Dynamic {

    boolean isNull();

    boolean asBoolean();

    double asDouble();

    int asInt();

    String asString();

    ReadableArray asArray();

    ReadableMap asMap();

    ReadableType getType();
}
