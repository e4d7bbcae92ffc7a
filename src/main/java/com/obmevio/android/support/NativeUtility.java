/*
 * Bridges to the UnityPlayer class by reflection. It reads the current activity from that class's
 * static currentActivity field and forwards messages through its static UnitySendMessage method.
 * The class and the Method are cached in static fields on first use. It also converts between
 * arrays and pipe-separated strings.
 */
package com.obmevio.android.support;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

public class NativeUtility
{
	private static Class<?> unityPlayer;
	private static Method unitySendMessage;

	public static Activity getLauncherActivity()
	{
		Activity launcherActivity = null;
		try
		{
			if (unityPlayer == null)
			unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
			// get(null) reads a static field; any failure is printed and null is returned.
			launcherActivity = (Activity) unityPlayer.getField("currentActivity").get(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return launcherActivity;
	}

	public static Context getApplicationContext()
	{
		// Throws NullPointerException when getLauncherActivity returns null.
		return getLauncherActivity().getApplicationContext();
	}

	public static void sendMessage(String gameObjectName, String message, String data)
	{
		try
		{
			if (unityPlayer == null)
				unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");

			if (unitySendMessage == null)
			{
				unitySendMessage = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
			}

			// UnitySendMessage is static, so the receiver argument is ignored.
			unitySendMessage.invoke(unityPlayer, gameObjectName, message, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static String[] stringToArray(String data)
	{
		// The pipe is escaped because split takes a regex. For example, a|b|c gives three items;
		// trailing empty items are dropped.
		return data.split("\\|");
	}
	
	public static String arrayToString(Object[] data)
	{
		StringBuilder sb = new StringBuilder();
		
		boolean firstTime = true;
		// A separator goes before every item except the first, so {1, 2, 3} gives 1|2|3 and an
		// empty array gives an empty string. A null element is written as null.
		for (Object obj:data)
		{
            if (firstTime)
            {
                firstTime = false;
            }
            else
            {
                sb.append("|");
            }
        
		    sb.append(obj);
        }
	
		return sb.toString();
	}

    public static String arrayToString(int[] data)
    {
        StringBuilder sb = new StringBuilder();
    
		boolean firstTime = true;
        // Same joining as above, for primitive ints without boxing them into an Object array.
        for (int value:data)
		{
            if (firstTime)
            {
                firstTime = false;
            }
            else
            {
                sb.append("|");
            }

            sb.append(value);
        }

        return sb.toString();
    }
}
