package com.ixlerel.dev352399.app751528;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive is empty, so every intent delivered here is ignored.
 */
public class SoundboardIntentReceiver
            extends BroadcastReceiver {

    /**
     * Does nothing.
     * @param context Context to use.
     * @param intent Intent to use.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
  }
}
