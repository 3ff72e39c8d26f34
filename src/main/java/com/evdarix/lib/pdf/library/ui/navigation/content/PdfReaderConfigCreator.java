/*
 * Parcelable creator for PdfReaderConfig: createFromParcel and newArray delegate to public helpers
 * that call the Parcel constructor or allocate an array of nulls of the requested size.
 */
package com.evdarix.lib.pdf.library.ui.navigation.content;

import android.os.Parcel;
import android.os.Parcelable;

final class PdfReaderConfigCreator implements Parcelable.Creator<PdfReaderConfig> {

    @Override
    public PdfReaderConfig createFromParcel(Parcel in) {
        return readConfig(in);
    }

    @Override
    public PdfReaderConfig[] newArray(int size) {
        return newConfigArray(size);
    }

    public PdfReaderConfig readConfig(Parcel in) {
        return new PdfReaderConfig(in);
    }

    public PdfReaderConfig[] newConfigArray(int size) {
        return new PdfReaderConfig[size];
    }
}
