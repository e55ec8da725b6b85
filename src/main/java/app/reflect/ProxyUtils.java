/*
 * Reflection helpers. createProxy wraps an InvocationHandler in a dynamic proxy for one interface.
 * createDelegate builds a DelegatingHandler, which forwards each proxied call to a target object
 * by finding the same method again through the target's class loader. isFlagEnabled checks a set
 * of flags and also accepts a ":dev" variant on debug builds.
 */
package app.reflect;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

public class ProxyUtils {
    public static <T> T createProxy(Class<T> clazz, InvocationHandler handler){
        // A null handler gives null; the interface must also be visible to this class's loader.
        if (handler == null) {
            return null;
        }
        Object proxy = Proxy.newProxyInstance(
                ProxyUtils.class.getClassLoader(),
                new Class<?>[]{clazz},
                handler);
        return clazz.cast(proxy);
    }
    public static boolean isFlagEnabled(Collection<String> target, String flag){
        // && binds before ||, so "x:dev" counts only on eng or userdebug builds; for a set holding
        // {"x:dev"} and flag "x", this is true on those builds and false otherwise.
        return target.contains(flag) || isDebugBuild() && target.contains(flag + ":dev");
    }
    public static boolean isDebugBuild(){
        return "eng".equals(Build.TYPE)|| "userdebug".equals(Build.TYPE);
    }

    /// 委托模式转发
    public static InvocationHandler createDelegate(Object target){
        if (target == null) {
            return null;
        }
        return new DelegatingHandler(target);
    }
    public static class DelegatingHandler implements InvocationHandler {
        public final Object target;

        public DelegatingHandler(Object target) {
            this.target = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ClassLoader loader = target.getClass().getClassLoader();
            try {
                Method realMethod = resolveMethod(method, loader);
                return realMethod.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Unwraps the exception so the proxy's caller sees the target's own exception.
                throw e.getTargetException();
            } catch (ReflectiveOperationException  e) {
                // Lookup failures are rethrown as unchecked exceptions.
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }
    public static Method resolveMethod(Method method, ClassLoader loader)
            throws ClassNotFoundException, NoSuchMethodException {
        // Reloads the declaring class by name in the target's loader; getDeclaredMethod then finds
        // only a method declared in that class with the same parameter types, not an inherited
        // one.
        Class<?> targetClass = Class.forName(method.getDeclaringClass().getName(), true, loader);
        Class<?>[] params = method.getParameterTypes();
        Method realMethod = targetClass.getDeclaredMethod(method.getName(), params);
        return realMethod;
    }
}
