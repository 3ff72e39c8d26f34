/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.evdarix.lib.pdf.library.ui.navigation.views;

class EmptyMarker {}
