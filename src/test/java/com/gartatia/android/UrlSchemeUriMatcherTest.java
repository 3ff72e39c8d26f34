package com.gartatia.android;

import static org.junit.Assert.assertEquals;

import android.content.UriMatcher;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlSchemeUriMatcherTest {

    @Test
    public void deepLinkPathsMapToTheirCodes() {
        UrlSchemeUriMatcher matcher = new UrlSchemeUriMatcher();
        assertEquals(UrlSchemeUriMatcher.FOCUS_GARTATIA_ITEM, matcher.match(Uri.parse("le://focus/gartatia/2")));
        assertEquals(UrlSchemeUriMatcher.FOCUS_ALL, matcher.match(Uri.parse("le://focus/all")));
        assertEquals(UrlSchemeUriMatcher.ABONNEMENT_7JOURS, matcher.match(Uri.parse("le://abonnement/7jours")));
        // UriMatcher compares the host and then each path segment. So one extra segment after the
        // item id, or a host that was never registered, gives NO_MATCH.
        assertEquals(UriMatcher.NO_MATCH, matcher.match(Uri.parse("le://focus/gartatia/2/3")));
        assertEquals(UriMatcher.NO_MATCH, matcher.match(Uri.parse("le://catalogue")));
    }
}
