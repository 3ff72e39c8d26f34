package com.cyvivik.feedget;

/**
 * A component that reports its version and takes a debug switch.
 */
public interface KTIComponentInfos {

    String componentVersion();

    void setDebugMode(boolean debugMode);
}
