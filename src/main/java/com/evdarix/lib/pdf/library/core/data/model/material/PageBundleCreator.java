/*
 * Creates PageBundle objects from a Parcel, and sized arrays for them, as the Parcelable framework
 * requires. It is exposed through PageBundle.CREATOR.
 */
package com.evdarix.lib.pdf.library.core.data.model.material;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdarix.lib.pdf.library.core.data.model.material.Page.PageBundle;

final class PageBundleCreator implements Parcelable.Creator<PageBundle> {
    @Override
    public PageBundle createFromParcel(Parcel source) {
        return new PageBundle(source);
    }

    @Override
    public PageBundle[] newArray(int size) {
        return new PageBundle[size];
    }
}
