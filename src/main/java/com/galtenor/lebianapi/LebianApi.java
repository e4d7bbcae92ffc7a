/*
 * Forwards calls to static methods of com.galtenor.assetsonly.LebianSdk by reflection, so the app
 * links and runs whether or not that class is present. Most methods go through call(), which finds
 * the method by name and exact parameter types, invokes it, and hands back a caller-chosen default
 * if anything in that path throws. queryUpdate and getDownloadProportion instead wrap the caller's
 * InvocationHandler in a dynamic proxy of an SDK callback interface loaded by name. Failures
 * inside the reflective path are logged and swallowed, so a caller sees only the default value.
 */
package com.galtenor.lebianapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LebianApi {
    public static String TAG = "LebianApi";

    /**
     * Null classes and objects stand for a no-argument method, as afterUpdate uses; reflection
     * treats both as empty arrays.
     */
    private static Object call(String methodName, Class[] classes, Object[] objects, Object def) {
        Class clazz;
        Object ret = def;
        try {
            clazz = Class.forName("com.galtenor.assetsonly.LebianSdk");
            Method method = clazz.getDeclaredMethod(methodName, classes);
            // Lets the SDK's non-public methods be called as well.
            method.setAccessible(true);
            // The Class object is passed as receiver, which invoke ignores for a static method. If
            // lookup fails, or the SDK method itself throws (wrapped in
            // InvocationTargetException), ret keeps def.
            ret = method.invoke(clazz, objects);
        } catch (Exception e) {
            Log.d("lebian", "no lebian sdk");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 查询更新
     */
    public static void queryUpdate(Context context, InvocationHandler handler, String tag) {
        Log.d(TAG, "queryUpdate");
        try {
            // The callback interface exists only inside the SDK, so it is loaded by name; the
            // proxy sends each of its method calls to handler.invoke.
            Class callbackType = Class.forName("com.galtenor.assetsonly.IQueryUpdateCallback");
            Object o = null;
            // With a null handler the SDK receives a null callback.
            if (handler != null) {
                o = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{callbackType}, handler);
            }
            Class c = Class.forName("com.galtenor.assetsonly.LebianSdk");
            // The parameter types must match the SDK signature exactly, or NoSuchMethodException
            // is caught and only logged.
            Method m = c.getDeclaredMethod("queryUpdate", new Class[]{Context.class, callbackType, String.class});
            m.invoke(c, context, o, tag);
        } catch (Exception e) {
            Log.d("lebian", "no lebian sdk");
            e.printStackTrace();
        }
    }

    /**
     * 获取宿主包信息
     */
    public static PackageInfo getHostPackageInfo(Context context) {
        Log.d(TAG, "getHostPackageInfo");
        return (PackageInfo) call("getHostPackageInfo", new Class[]{Context.class}, new Object[]{context}, null);
    }


    public static boolean afterUpdate() {
        Log.d(TAG, "afterUpdate");
        // The Boolean result is unboxed; without the SDK the default false comes back.
        return (boolean) call("afterUpdate", null, null, false);
    }


    /**
     * 下载完整包
     */
    public static void downloadFullRes(Context context) {
        Log.d(TAG, "downloadFullRes");
        call("downloadFullRes", new Class[]{Context.class}, new Object[]{context}, null);
    }


    /**
     * 开启下载
     */
    public static void openDownload(Context context) {
        Log.d(TAG, "openDownload");
        call("openDownload", new Class[]{Context.class}, new Object[]{context}, null);
    }

    /**
     * 关闭下载
     */
    public static void closeDownload(Context context) {
        Log.d(TAG, "closeDownload");
        call("closeDownload", new Class[]{Context.class}, new Object[]{context}, null);
    }


    /**
     * 判读下载是否完成
     */
    public static boolean isDownloadFinished(Context context) {
        Log.d(TAG, "isDownloadFinished");
        // Returns false both when the download is unfinished and when the SDK is missing.
        return (boolean) call("isDownloadFinished", new Class[]{Context.class}, new Object[]{context}, false);
    }


    /**
     * 获取下载进度
     */
    public static void getDownloadProportion(Context context, InvocationHandler handler) {
        Log.d(TAG, "getDownloadProportion");
        Object o = null;
        try {
            // Same proxy pattern as queryUpdate, using the progress callback interface and a
            // two-parameter signature.
            Class callbackType = Class.forName("com.galtenor.assetsonly.IDownloadProportionCallback");
            if (handler != null) {
                o = Proxy.newProxyInstance(context.getClassLoader(), new Class[]{callbackType}, handler);
            }
            Class c = Class.forName("com.galtenor.assetsonly.LebianSdk");
            Method m = c.getDeclaredMethod("getDownloadProportion", new Class[]{Context.class, callbackType});
            m.invoke(c, context, o);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("lebian", "no lebian sdk");
        }
    }

    /**
     * 显示剩余资源下载
     */
    public static void showDownloadRemainingRes(Context context) {
        Log.d(TAG, "showDownloadRemainingRes");
        call("showDownloadRemainingRes", new Class[]{Context.class}, new Object[]{context}, null);
    }

    /**
     * 单文件下载
     * 调用失败时返回 -2
     */
    public static int singleFileDownload(Context context, String filename) {
        Log.d(TAG, "singleFileDownload");
        // Gives back the SDK's own int, or -2 when lookup or invocation fails.
        return (int) call("singleFileDownload", new Class[]{Context.class, String.class}, new Object[]{context, filename}, -2);
    }

    /**
     * 开启立即显示下载动画
     */
    public static void openShowLoadAnimImmediately(Context context) {
        Log.d(TAG, "openShowLoadAnimImmediately");
        call("openShowLoadAnimImmediately", new Class[]{Context.class}, new Object[]{context}, null);
    }

    /**
     * 关闭立即显示下载动画
     */
    public static void closeShowLoadAnimImmediately(Context context) {
        Log.d(TAG, "closeShowLoadAnimImmediately");
        call("closeShowLoadAnimImmediately", new Class[]{Context.class}, new Object[]{context}, null);
    }

    /**
     * 获取本地已下载下来的文件总大小
     */
    public static long getCurrentDlSize(Context context) {
        Log.d(TAG, "getCurrentDlSize");

        // The default is 0L, a Long, so the cast to long unboxes it; an Integer default such as 0
        // would fail the cast with ClassCastException.
        return (long) call("getCurrentDlSize", new Class[]{Context.class},
                new Object[]{context}, 0L);
    }

    /**
     * 获取文件总大小
     */
    public static long getTotalSize(Context context) {
        Log.d(TAG, "getTotalSize new");
        return (long) call("getTotalSize", new Class[]{Context.class}, new Object[]{context}, 0L);
    }

    /**
     * 获取文件总大小
     */
    public static long getTotalSize(Context context, boolean compress) {
        Log.d(TAG, "getTotalSize new");
        // Selects the overload by the primitive boolean.class parameter; invoke unboxes the
        // autoboxed compress argument to match it.
        return (long) call("getTotalSize", new Class[]{Context.class, boolean.class}, new Object[]{context, compress}, 0L);
    }


    /**
     * 判断当前是否是瘦包
     */
    public static boolean isSmallPkg(Context context) {
        Log.d(TAG, "isSmallPkg");
        // Defaults to false, so a missing SDK reads as not a small package.
        return (boolean) call("isSmallPkg", new Class[]{Context.class}, new Object[]{context}, false);
    }

    /**
     * 二次加载
     */
    public static void twiceLoad(Context context) {
        Log.d(TAG, "twiceLoad");
        call("twiceLoad", new Class[]{Context.class}, new Object[]{context}, null);
    }

}
