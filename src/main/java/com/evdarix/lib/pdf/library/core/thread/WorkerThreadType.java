/*
 * Four kinds of worker thread, each with a readable string in label.
 */
package com.evdarix.lib.pdf.library.core.thread;

public enum WorkerThreadType {

    // enum constants

    SCALE_COMPUTE("Scale_Compute"),
    TILED_RENDERING("Tiled_Rendering"),
    BOX_COMPUTE("Box_Compute"),
    STREAM_LOADER("Stream_Loader");

    public final String label;

    WorkerThreadType(String label) {
        this.label = label;
    }
}
