// Stand-in for the LiveRail SDK's VPAIDEvent (video ad event passed to listeners).
package com.liverail.library.events;

public class VPAIDEvent {
}
