package com.ixlerel.dev352399.app751528;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/** Records the local broadcasts (category DEFAULT) of the given actions, in order. */
class BroadcastLog extends BroadcastReceiver {
    final List<Intent> received = new ArrayList<>();

    BroadcastLog(Context context, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /**
     * @return The broadcasts delivered since the last call, each as "ACTION[=value]": the last part of
     * the action's name and the value of the first of the extras that it holds.
     */
    List<String> take(String... extras) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (Intent intent : received) {
            String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
            for (String extra : extras) {
                if (intent.hasExtra(extra)) {
                    action += "=" + intent.getExtras().get(extra);
                    break;
                }
            }
            out.add(action);
        }
        received.clear();
        return out;
    }
}
