// Stand-in for React Native's com.facebook.react.uimanager.ViewManager (only named as the element
// type of ReactPackage.createViewManagers).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
