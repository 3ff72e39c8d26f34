// Stand-in for the DobList library's NoListViewException (not served; small working replacement).
package com.dobmob.doblist.exceptions;

public class NoListViewException extends Exception {
}
