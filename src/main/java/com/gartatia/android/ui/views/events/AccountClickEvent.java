/*
 * Immutable message for an account action (login, sign-in or subscribe), also carrying whether it
 * came from inside the app and whether a subscription had expired.
 */
package com.gartatia.android.ui.views.events;

public class AccountClickEvent {
    public enum EventType{
        LOGIN,
        SIGN_IN,
        SUBSCRIBE
    }

    private final EventType mType;
    private final boolean mFromApp;
    private final boolean mSubscriptionExpired;

    /**
     * Short form defaults to fromApp true and subscriptionExpired false.
     */
    public AccountClickEvent(EventType type){
        this(type, true, false);
    }

    public AccountClickEvent(EventType type, boolean fromApp, boolean subscriptionExpired){
        mType = type;
        mFromApp = fromApp;
        mSubscriptionExpired = subscriptionExpired;
    }

    public EventType getType(){
        return mType;
    }

    public boolean isFromApp(){
        return mFromApp;
    }

    public boolean isSubscriptionExpired(){ return mSubscriptionExpired;}
}
