/*
 * Carries no data; its type alone signals a subscription cancellation.
 */
package com.gartatia.android.ui.views.events;

public class CancelSubscriptionEvent {
    public CancelSubscriptionEvent(){

    }
}
