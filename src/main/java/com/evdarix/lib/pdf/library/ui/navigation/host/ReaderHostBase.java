/*
 * Empty abstract base class with no members or behavior.
 */
package com.evdarix.lib.pdf.library.ui.navigation.host;

public abstract class ReaderHostBase {
}
