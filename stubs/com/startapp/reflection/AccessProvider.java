package com.startapp.reflection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Gives an interface view onto an object: every call on the returned proxy runs the target's
 * method of the same name and parameter types, public or not, declared in the target's class or
 * one of its superclasses. A method the target lacks is an error.
 */
public class AccessProvider {

    @SuppressWarnings("unchecked")
    public <T> T wrap(final Object target, Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Method targetMethod = find(target.getClass(), method);
                targetMethod.setAccessible(true);
                try {
                    return targetMethod.invoke(target, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    private static Method find(Class<?> type, Method method) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new UnsupportedOperationException(type.getName() + " has no method " + method.getName());
    }
}
