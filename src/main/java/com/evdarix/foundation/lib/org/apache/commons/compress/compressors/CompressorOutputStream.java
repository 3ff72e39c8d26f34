/*
 * Abstract OutputStream base for compressing streams; it adds no members.
 */
package com.evdarix.foundation.lib.org.apache.commons.compress.compressors;

import java.io.OutputStream;

public abstract class CompressorOutputStream extends OutputStream {
}
