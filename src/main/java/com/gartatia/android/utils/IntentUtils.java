/*
 * Builds Intents that open companion apps. Each launcher reads a package name from string
 * resources, and some first log an action through the MobileAppTracker singleton. All of them
 * delegate to the generic method, which falls back to a store-page view intent when the package
 * has no launch intent.
 */
package com.gartatia.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.gartatia.android.R;
import com.mobileapptracker.MobileAppTracker;

/**
 * Classe qui permet de créer les intentions
 */
public class IntentUtils {

    /**
     * Permet de lancer une autre application, ou sa page sur le store si elle n'est pas installée
     */
    public static Intent createIntentToLaunchAppWithPackageName(String packageName, Context context) {
        PackageManager manager = context.getPackageManager();
        // Null when the package is not installed or has no launcher activity, which selects the
        // store branch below.
        Intent intentPackage = manager.getLaunchIntentForPackage(packageName);
        if (intentPackage != null) {
            // NEW_TASK allows the intent to be started from a non-activity context.
            intentPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intentPackage = new Intent(Intent.ACTION_VIEW);
            intentPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The resource is a format pattern whose placeholder receives the package name.
            Uri apkURI = Uri.parse(String.format(context.getString(R.string.url_package), packageName));
            intentPackage.setData(apkURI);
        }
        return intentPackage;
    }

    public static Intent createIntentToLaunchLive(Context context) {
        MobileAppTracker mMAT = MobileAppTracker.getInstance();
        // When the tracker instance is null the action is simply not recorded, and the intent is
        // still built.
        if (mMAT != null) {
            mMAT.measureAction("ouvrir_echos_live");
        }
        return IntentUtils.createIntentToLaunchAppWithPackageName(context.getString(R.string.live_package), context);
    }

    public static Intent createIntentToLaunchBourse(Context context) {

        if (MobileAppTracker.getInstance() != null) {
            MobileAppTracker.getInstance().measureAction("ouvrir_bourse");
        }

        return IntentUtils.createIntentToLaunchAppWithPackageName(context.getString(R.string.bourse_package), context);
    }

    public static Intent createIntentToLaunchRadio(Context context) {
        // Unlike the other two launchers, this one records no tracking action.
        return IntentUtils.createIntentToLaunchAppWithPackageName(context.getString(R.string.radio_package), context);
    }


}
