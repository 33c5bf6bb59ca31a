/*
 * Stand-in for the Unity engine's player view. No engine runs here: the view stays blank, and every
 * call the activity or the Java side makes, including each message sent to the game, is logged
 * under the tag "UnityPlayer", so a run shows what the game would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnityPlayer";

    /**
     * The activity the player was last created for.
     */
    public static Activity currentActivity;

    /**
     * The text-input dialog that the engine shows for the game's keyboard.
     */
    private Dialog b;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        EditText editText = new EditText(context);
        editText.setId(android.R.id.edit);
        b = new Dialog(context);
        b.setContentView(editText);
        Log.i(TAG, "create");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    /**
     * What the engine does when the game asks for the keyboard: shows the dialog holding the text.
     */
    public void showSoftInput(String text) {
        EditText editText = (EditText) b.findViewById(android.R.id.edit);
        editText.setText(text);
        editText.setSelection(0);
        b.show();
        Log.i(TAG, "showSoftInput " + text);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }
}
