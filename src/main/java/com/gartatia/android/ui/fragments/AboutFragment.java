/*
 * Fills an about screen with the app version and text resources, some parsed as HTML with
 * clickable links, and wires a contact button. Clicking it builds an ACTION_SENDTO mail intent to
 * a resource address. Its body is a template filled with the Android ID, device name, OS release,
 * app version, display language and country. It then opens a chooser, or shows a toast when no app
 * can take it. The helpers return null when the fragment has no activity or is detached; the
 * connectivity callbacks do nothing.
 */
package com.gartatia.android.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gartatia.android.R;

import java.util.Locale;

/**
 * Fragment which displays information about the application
 */
public class AboutFragment extends GenericFragment implements View.OnClickListener {
    public static final String TAG = AboutFragment.class.getSimpleName();

    /**
     * Set in onCreateView before bindView, which reads every string through it.
     */
    private Resources mResources;

    /**
     * Kept so onClick can recognise the contact button by identity.
     */
    private Button mContact;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_about, container, false);
        mResources = getResources();
        bindView(fragmentView);
        return fragmentView;
    }

    private void bindView(View v) {
        TextView version = (TextView) v.findViewById(R.id.about_version);
        TextView message1 = (TextView) v.findViewById(R.id.about_message1);
        TextView message2 = (TextView) v.findViewById(R.id.about_message2);
        mContact = (Button) v.findViewById(R.id.about_button);
        TextView tel = (TextView) v.findViewById(R.id.about_tel);
        TextView message3 = (TextView) v.findViewById(R.id.about_message3);
        // Set before setText so the email address in the text is turned into a link when the text
        // is assigned.
        message3.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);

        // If the version lookup fails, the placeholder receives null and the text shows "null".
        version.setText(mResources.getString(R.string.les_echos_about_version, getAppVersion()));
        // Html.fromHtml turns the resource's markup into styled spans instead of showing raw tags.
        message1.setText(Html.fromHtml(mResources.getString(R.string.les_echos_about_message1)));
        message2.setText(mResources.getString(R.string.les_echos_about_message2));
        tel.setText(Html.fromHtml(mResources.getString(R.string.les_echos_about_tel)));
        message3.setText(mResources.getString(R.string.les_echos_about_message3, mResources.getString(R.string.les_echos_about_email_advertisement)));

        // Without a LinkMovementMethod, link spans would be drawn but would not respond to taps.
        tel.setMovementMethod(LinkMovementMethod.getInstance());
        message3.setMovementMethod(LinkMovementMethod.getInstance());

        mContact.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mContact) {
            Resources res = getActivity().getResources();
            Intent sendMail = new Intent(new Intent(android.content.Intent.ACTION_SENDTO));
            if (getActivity() != null && !isDetached()) {
                sendMail.setType("text/plain");
                // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept that
                // scheme; the recipient comes from a string resource.
                sendMail.setData(Uri.parse("mailto:" + res.getString(R.string.les_echos_about_email)));
                sendMail.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(R.string.les_echos_about_subject));
                // Template placeholders are filled in this order: Android ID, device name, OS
                // release, app version, language, country; a null value is printed as "null".
                sendMail.putExtra(android.content.Intent.EXTRA_TEXT,
                        String.format(res.getString(R.string.les_echos_about_body),
                                getAndroidId(),
                                getDeviceType(),
                                getOSVersion(),
                                getAppVersion(),
                                getLanguage(),
                                getCountry())
                );
                try {
                    // If no activity can handle the intent, the catch below shows a toast instead
                    // of crashing.
                    startActivityForResult(Intent.createChooser(sendMail, ""), 2);
                } catch (ActivityNotFoundException e) {
                    // no Activity available to send email
                    Toast.makeText(getActivity(), "No Application available to send email", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns the Android ID for this installation
     *
     * @return The Android ID
     */
    private String getAndroidId() {
        if (getActivity() != null && !isDetached()) {
            // ANDROID_ID from Settings.Secure, read through the activity's content resolver.
            return Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return null;
    }

    /**
     * Returns the current Application version
     *
     * @return The Application version
     */
    private String getAppVersion() {
        String version = null;
        if (getActivity() != null && !isDetached()) {
            try {
                // Flags 0 asks only for basic package info, which is enough for versionName.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // On failure the version stays null.
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Returns the country.
     *
     * @return The country
     */
    private String getCountry() {
        if (getActivity() != null && !isDetached()) {
            // The country comes from the activity's resource configuration, while getLanguage
            // reads Locale.getDefault, so the two can come from different locales.
            return getActivity().getResources().getConfiguration().locale.getCountry();
        }
        return null;
    }

    /**
     * Returns the language.
     *
     * @return The language
     */
    private String getLanguage() {
        // Gives the language name in the default locale, e.g. "English" for an English default
        // rather than a code.
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * Returns the OS version
     *
     * @return The OS version
     */
    private String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns the device type (model)
     *
     * @return The device type
     */
    private String getDeviceType() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "abc" with model "abc X1" gives "Abc X1", while
        // manufacturer "abc" with model "X1" gives "Abc X1" too.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "". Only the first character is upper-cased and the rest are kept,
     * e.g. "abc def" becomes "Abc def".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * No network-dependent content here, so both connectivity callbacks are empty.
     */
    @Override
    public void onConnectivityRestored() {
        // nothing to do here
    }

    @Override
    public void onConnectivityLost() {
        // nothing to do here
    }
}
