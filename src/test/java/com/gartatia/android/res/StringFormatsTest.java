/*
 * Checks that formatted string resources take their arguments and show each one. Some are
 * formatted through getString with arguments and some through String.format on the raw text.
 * Category dates must match a day/month/year à hour:minute shape. assertContains fails with a
 * message naming both the text and the part it lacks.
 */
package com.gartatia.android.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.text.Html;


import com.gartatia.android.R;
import com.gartatia.android.utils.DateUtilsGartaTia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StringFormatsTest {

    /**
     * Taken from the plain Application configured for the class; one instance serves every test.
     */
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void urlTemplatesTakeTheirArgument() {
        // The expected address shows the article id put in as the page name of the web-service
        // template.
        assertEquals("http://127.0.0.1:18080/pages/article/4321.html",
                res.getString(R.string.les_echos_webservice_simple_news, "4321"));
        // url_package is checked both ways, through String.format on the raw string and through
        // getString with an argument, and both must end with the package.
        assertTrue(String.format(res.getString(R.string.url_package), "com.example.app").endsWith("com.example.app"));
        assertTrue(res.getString(R.string.url_package, "com.example.app").endsWith("com.example.app"));
    }

    @Test
    public void messagesShowEveryArgument() {
        assertContains(res.getString(R.string.les_echos_about_version, "3.2.1"), "3.2.1");
        assertContains(res.getString(R.string.les_echos_about_message3,
                res.getString(R.string.les_echos_about_email_advertisement)),
                res.getString(R.string.les_echos_about_email_advertisement));
        // All six arguments must come out in the body; a resource missing a placeholder would drop
        // one of them.
        assertContains(String.format(res.getString(R.string.les_echos_about_body),
                "a1d", "Pixel", "14", "3.2.1", "fr", "FR"), "a1d", "Pixel", "14", "3.2.1", "fr", "FR");
        assertContains(String.format(res.getString(R.string.les_echos_most_read_hits), "42"), "42");
        assertContains(res.getString(R.string.library_alert_dialog_message, "Le mensuel", "12/03/2024"),
                "Le mensuel", "12/03/2024");
        // The video noun is itself a resource, passed into the generic no-internet message.
        String noun = res.getString(R.string.no_internet_dialog_message_video);
        assertContains(String.format(res.getString(R.string.no_internet_dialog_message_show), noun), noun);
        assertContains(res.getString(R.string.shares_mail_title, "La une"), "La une");
        // The handle must appear twice: in the profile link closed by a quote, and as @handle.
        assertContains(res.getString(R.string.article_linked_article_twitter_follow, "redaction"),
                "https://twitter.com/redaction\"", "@redaction");
        // The mail body is HTML, so it is turned into plain text before the search; the nested
        // url_package result must survive inside it.
        String mail = Html.fromHtml(res.getString(R.string.shares_mail_content,
                res.getString(R.string.url_package, "com.gartatia.android"), "La une", "Le résumé")).toString();
        assertContains(mail, "La une", "Le résumé", "com.gartatia.android");
    }

    @Test
    public void categoryDatesUseTheFrenchPattern() {
        // The value has to be read as seconds for the pattern's year to hold; the day and time
        // digits are left loose because they depend on the time zone.
        assertTrue(DateUtilsGartaTia.formatCategoryDate(1705320000L, RuntimeEnvironment.getApplication())
                .matches("\\d\\d/\\d\\d/2024 à \\d\\d:\\d\\d"));
    }

    /**
     * Checks every part, so one call can check all the arguments of a message.
     */
    private static void assertContains(String text, String... parts) {
        for (String part : parts) {
            assertTrue(text + " lacks " + part, text.contains(part));
        }
    }
}
