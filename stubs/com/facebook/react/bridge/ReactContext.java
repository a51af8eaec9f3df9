// Stand-in for React Native's com.facebook.react.bridge.ReactContext: the Context of a running
// React instance, through which Java reaches the JS modules.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReactContext extends ContextWrapper {

    private CatalystInstance mCatalystInstance;

    public ReactContext(Context base) {
        super(base);
    }

    public void initializeWithInstance(CatalystInstance catalystInstance) {
        mCatalystInstance = catalystInstance;
    }

    /**
     * Each call on the returned object becomes the JS call module.method(args), the module named
     * by the interface's simple name.
     */
    public <T extends JavaScriptModule> T getJSModule(final Class<T> moduleInterface) {
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, args);
                        }
                        mCatalystInstance.callFunction(moduleInterface.getSimpleName(), method.getName(),
                                args == null ? new Object[0] : args);
                        return null;
                    }
                }));
    }
}
