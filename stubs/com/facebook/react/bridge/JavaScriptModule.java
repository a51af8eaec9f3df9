// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule: marks an interface whose
// calls go to the JS module of the same (simple) name.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
