// Stand-in for the LiveRail SDK's VPAIDEventListener.
package com.liverail.library.events;

public interface VPAIDEventListener {
    void onEvent(VPAIDEvent event);
}
