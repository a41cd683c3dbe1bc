// Stand-in for Unity's UnityPlayerActivity: the activity that hosts the engine. Like the real one it makes the
// UnityPlayer in onCreate (which sets UnityPlayer.currentActivity) and shows it. With withEngine set false before
// launch (a test's choice) no player is made, so the game's activity runs its "not inside Unity" branch.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    public static boolean withEngine = true;

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (withEngine) {
            mUnityPlayer = new UnityPlayer(this);
            setContentView(mUnityPlayer);
            mUnityPlayer.requestFocus();
        }
    }
}
