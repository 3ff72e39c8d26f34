/*
 * Carries the reader's settings from the caller to PdfReaderActivity: progress and railway
 * colours, the source file path, the immersive flag and the app, usr and licence strings.
 * getIntent checks the path and then puts three things in the intent: this object, the caller's
 * package name, and a PdfShareResult that relays share events to the given listener. The object
 * travels as a Parcelable, so the Parcel constructor must read fields in exactly the order that
 * writeToParcel writes them.
 */
package com.evdarix.lib.pdf.library.ui.navigation.content;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;
import com.evdarix.lib.pdf.library.utils.ParcelBooleans;

public class PdfReaderConfig implements Parcelable {

    public static final Creator<PdfReaderConfig> CREATOR = new PdfReaderConfigCreator();

    public static final String EXTRA_TILED_BUNDLE = "EXTRA_TILED_BUNDLE";
    public static final String EXTRA_TILED_PACKAGE_NAME = "EXTRA_TILED_PACKAGE_NAME";
    public static final String EXTRA_TILED_SHARE_RESULT = "EXTRA_TILED_SHARE_RESULT";

    public int progressColorBackground;
    public int progressColorMain;

    public int railwayColorText;
    public int railwayColorSelected;
    public int railwayColorBackground;

    public String pathSrcFile;

    public boolean isImmersive;

    public String app;
    public String usr;
    public String licenceKey;

    public Intent getIntent(Context context, PdfShareResultListener listener) {
        // TextUtils.isEmpty is true for both null and "", so either one stops intent creation with
        // an exception that callers are not forced to catch.
        if (this == null || TextUtils.isEmpty(pathSrcFile)) {
            // Checked exception thrown without being declared
            throw sneakyThrow(new Exception("pathSrcDirectory must not be empty in PdfTiledBundle"));
        } else {
            Intent intent = new Intent(context, PdfReaderActivity.class);
            intent.putExtra(EXTRA_TILED_BUNDLE, this);
            intent.putExtra(EXTRA_TILED_PACKAGE_NAME, context.getPackageName());
            // new Handler() binds to the calling thread's Looper, so getIntent must run on a
            // thread that has one; share callbacks are delivered on that thread.
            intent.putExtra(EXTRA_TILED_SHARE_RESULT, new PdfShareResult(new Handler(), listener));
            return intent;
        }
    }

    /**
     * Delegates with an empty licence key.
     */
    public PdfReaderConfig(Resources resources, String pathSrcFile) {
        this(resources, pathSrcFile, "");
    }

    /**
     * railwayColorBackground is left at 0, and app and usr stay null; the parcel code writes them
     * as they are.
     */
    public PdfReaderConfig(Resources resources, String pathSrcFile, String licenceKey) {
        this.progressColorBackground = resources.getColor(android.R.color.darker_gray);
        this.progressColorMain = resources.getColor(android.R.color.holo_blue_light);

        this.railwayColorText = Color.BLACK;
        this.railwayColorSelected = Color.BLACK;

        this.isImmersive = true;
        this.pathSrcFile = pathSrcFile;
        this.licenceKey = licenceKey;
    }

    /**
     * The read order must mirror writeToParcel field for field. The boolean travels as an int
     * through ParcelBooleans.
     */
    public PdfReaderConfig(Parcel in) {
        progressColorBackground = in.readInt();
        progressColorMain = in.readInt();
        railwayColorText = in.readInt();
        railwayColorSelected = in.readInt();
        railwayColorBackground = in.readInt();
        pathSrcFile = in.readString();
        isImmersive = ParcelBooleans.toBoolean(in.readInt());
        app = in.readString();
        usr = in.readString();
        licenceKey = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progressColorBackground);
        dest.writeInt(progressColorMain);
        dest.writeInt(railwayColorText);
        dest.writeInt(railwayColorSelected);
        dest.writeInt(railwayColorBackground);
        dest.writeString(pathSrcFile);
        dest.writeInt(ParcelBooleans.toInt(isImmersive));
        dest.writeString(app);
        dest.writeString(usr);
        dest.writeString(licenceKey);
    }

    /**
     * The cast to the inferred type parameter lets the compiler treat any Throwable as unchecked.
     * The method never returns normally; its RuntimeException return type only lets callers write
     * throw sneakyThrow(...) so that flow analysis sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
