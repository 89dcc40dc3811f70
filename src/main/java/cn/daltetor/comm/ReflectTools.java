package cn.daltetor.comm;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class ReflectTools {

    /**
     * Creates the named class through its (Context) constructor; null when that fails.
     */
    public static Object newInstanceWithContext(Context context, String className) {
        try {
            return Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Log.e("ReflectTools", "cannot create " + className, e);
            return null;
        }
    }

    /**
     * Calls a static method by name; false when the class or method is absent or the call fails.
     */
    public static boolean invokeStaticMethod(String className, String methodName, Object[] args, Class[] argsClass) {
        try {
            Method method = Class.forName(className).getMethod(methodName, argsClass);
            method.invoke(null, args);
            return true;
        } catch (Exception e) {
            Log.d("ReflectTools", "cannot call " + className + "." + methodName + ": " + e);
            return false;
        }
    }
}
