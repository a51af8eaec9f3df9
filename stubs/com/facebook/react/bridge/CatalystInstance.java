// Stand-in for React Native's com.facebook.react.bridge.CatalystInstance, the bridge between the
// native modules and the JS side. The JS engine cannot run on the JVM, so the JS side is the
// stand-in jsside.JsBundle: JS-module calls go to it, and it calls the native modules by name.
package com.facebook.react.bridge;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsside.JsBundle;
import jsside.NativeBridge;

public class CatalystInstance implements NativeBridge {

    private final ReactApplicationContext mContext;
    private final Map<String, NativeModule> mModules = new HashMap<>();
    private JsBundle mJsBundle;

    public CatalystInstance(ReactApplicationContext context, List<NativeModule> modules) {
        mContext = context;
        for (NativeModule module : modules) {
            mModules.put(module.getName(), module);
        }
    }

    public void runJSBundle() {
        mJsBundle = JsBundle.start(this);
    }

    public void callFunction(String module, String method, Object[] arguments) {
        mJsBundle.callFunction(module, method, arguments);
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * Invokes the module's @ReactMethod of that name and arity. A JS number is passed to an int,
     * double or float parameter as that type.
     */
    @Override
    public void callNative(String module, String method, Object... args) {
        NativeModule nativeModule = mModules.get(module);
        if (nativeModule == null) {
            throw new IllegalArgumentException("No native module " + module);
        }
        for (Method candidate : nativeModule.getClass().getMethods()) {
            Class<?>[] types = candidate.getParameterTypes();
            if (candidate.getName().equals(method) && types.length == args.length
                    && candidate.isAnnotationPresent(ReactMethod.class)) {
                Object[] params = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    params[i] = convert(args[i], types[i]);
                }
                try {
                    candidate.invoke(nativeModule, params);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(module + "." + method, e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException("No method " + method + " with " + args.length
                + " arguments in " + module);
    }

    private static Object convert(Object arg, Class<?> type) {
        if (arg instanceof Number) {
            Number number = (Number) arg;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        return arg;
    }
}
