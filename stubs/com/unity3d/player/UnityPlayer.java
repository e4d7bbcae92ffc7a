// Stand-in for the Unity engine's player class (com.unity3d.player.UnityPlayer): current activity and messages to game objects.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent to the game, in order: {gameObject, method, message}. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String obj, String method, String msg) {
        // The message is only recorded here, whereas Unity's player delivers it to the named game
        // object's method.
        messages.add(new String[]{obj, method, msg});
    }

    /** The last message a game object received, or null. */
    public static String last(String obj) {
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (messages.get(i)[0].equals(obj)) {
                    return messages.get(i)[2];
                }
            }
        }
        return null;
    }
}
