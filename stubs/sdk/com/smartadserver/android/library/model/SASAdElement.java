// Stand-in for the Smart AdServer SDK's SASAdElement (a loaded ad); the stand-in never makes one.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
