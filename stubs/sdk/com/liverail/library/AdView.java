// Stand-in for the LiveRail SDK's AdView (video ads): no network, never plays an ad; initAd answers
// "AdError" on the main thread.
package com.liverail.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.liverail.library.events.VPAIDEvent;
import com.liverail.library.events.VPAIDEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps listeners by event type; initAd posts one main-looper task that calls each "AdError"
 * listener over a copy, so a listener may add others meanwhile.
 */
public class AdView extends FrameLayout {

    private final Map<String, List<VPAIDEventListener>> mListeners = new HashMap<String, List<VPAIDEventListener>>();

    public AdView(Context context) {
        super(context);
    }

    public void setDebug(boolean debug) {
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> listeners = mListeners.get(type);
        if (listeners == null) {
            listeners = new ArrayList<VPAIDEventListener>();
            mListeners.put(type, listeners);
        }
        listeners.add(listener);
    }

    public void initAd(Map<String, Object> parameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<VPAIDEventListener> listeners = mListeners.get("AdError");
                if (listeners != null) {
                    for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(listeners)) {
                        listener.onEvent(new VPAIDEvent());
                    }
                }
            }
        });
    }

    public void startAd() {
    }
}
