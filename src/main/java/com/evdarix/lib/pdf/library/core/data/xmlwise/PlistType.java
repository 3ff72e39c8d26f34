/*
 * Lists the value kinds a property list can hold.
 */
package com.evdarix.lib.pdf.library.core.data.xmlwise;

enum PlistType {
	INTEGER, STRING, REAL, DATA, DATE, DICT, ARRAY, TRUE, FALSE;
}
