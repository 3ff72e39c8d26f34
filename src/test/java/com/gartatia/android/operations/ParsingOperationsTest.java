/*
 * Drives each operation's doInBackground directly on the test thread against a CannedServer, then
 * checks the BusinessResponse status and the rows left in the content provider. Several tests pair
 * a well-formed answer, which must give OK and fill a table, with a broken or error answer, which
 * must give ERROR. The member tests also read what was posted, following a login through to the
 * subscription check.
 */
package com.gartatia.android.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.gartatia.android.CannedServer;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.models.BusinessResponse.Status;
import com.gartatia.android.models.Bourse;
import com.gartatia.android.models.User;
import com.gartatia.android.providers.GartaTiaJournalContract.BourseTable;
import com.gartatia.android.providers.GartaTiaJournalContract.IssuesTable;
import com.gartatia.android.providers.GartaTiaJournalContract.TopVideoTable;
import com.gartatia.android.providers.GartaTiaJournalContract.UserTable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The operations as the service runs them (doInBackground), against canned answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ParsingOperationsTest {

    private static final String MEMBER = "/api/4.0/member";
    /**
     * One server serves the whole class and is started and stopped once, since every instance
     * binds the same fixed port.
     */
    private static CannedServer server;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CannedServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // answers is cleared so a body set for a path by an earlier test cannot answer this one;
        // posted is left as it is.
        server.answers.clear();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Casts the result, so an operation that returns anything but a BusinessResponse fails here
     * with ClassCastException.
     */
    private Status status(Object response) {
        return ((BusinessResponse) response).getStatus();
    }

    private Cursor query(Uri uri, String[] projection) {
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        // Leaves the cursor on its first row so callers can read columns at once. On an empty
        // result it stays before the first row, and reading a column fails.
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void topVideosFillTheirTableAndAnAnswerWithoutVideosIsAnError() {
        server.answers.put("/videos", "{\"Video\":[{\"Id\":\"v1\",\"Title\":\"Video\",\"Theme\":\"Marches\","
                + "\"Position\":1,\"DateTime\":1700000000,\"Thumbnail\":\"http://127.0.0.1:18080/v1.png\","
                + "\"MediaLink\":\"http://127.0.0.1:18080/v1.mp4\"}]}");
        assertEquals(Status.OK, status(new TopVideoOperation(1, null, TopVideoOperation.API_GET_TOP_VIDEOS_LIST, context).doInBackground()));
        Cursor cursor = query(TopVideoTable.CONTENT_URI, TopVideoTable.PROJ.PROJECTION);
        assertEquals(1, cursor.getCount());
        assertEquals("http://127.0.0.1:18080/v1.mp4", cursor.getString(TopVideoTable.PROJ.MEDIA_LINK));
        cursor.close();

        // The answer now lacks the Video list, and the operation must report that as ERROR.
        server.answers.put("/videos", "{\"error\":\"unavailable\"}");
        assertEquals(Status.ERROR, status(new TopVideoOperation(1, null, TopVideoOperation.API_GET_TOP_VIDEOS_LIST, context).doInBackground()));
    }

    @Test
    public void quotesFillTheBourseTableAndBrokenXmlIsAnError() {
        // A SOAP envelope whose body holds one quote; the Variation text -0.80 is later read back
        // as -0.8 within 0.001.
        server.answers.put("/bourse", "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope "
                + "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetQuotesResponse><Quotes>"
                + "<Quote><Name>Indice 40</Name><LastPrice>7512.35</LastPrice><Variation>-0.80</Variation>"
                + "<DayMin>7468.10</DayMin><DayMax>7530.00</DayMax><Date>2026-12-17T17:35:00</Date></Quote>"
                + "</Quotes></GetQuotesResponse></soap:Body></soap:Envelope>");
        assertEquals(Status.OK, status(new BourseOperation(1, null, BourseOperation.API_BOURSE, context).doInBackground()));
        Cursor cursor = query(BourseTable.CONTENT_URI, BourseTable.PROJ.PROJECTION);
        Bourse quote = new Bourse(cursor);
        cursor.close();
        assertEquals("Indice 40", quote.getValueName());
        assertEquals(-0.8f, quote.getVariation(), 0.001f);

        // A document cut off mid-element cannot be parsed, which must give ERROR.
        server.answers.put("/bourse", "<soap:Envelope><Quote><Name>Indice 40");
        assertEquals(Status.ERROR, status(new BourseOperation(1, null, BourseOperation.API_BOURSE, context).doInBackground()));
    }

    @Test
    public void catalogueVersionsBringTheirIssuesAndAnErrorAnswerIsAnError() {
        // The catalogue lists one product with one version, V1, named Journal. The issue row is
        // then expected to carry the issue's mid I1 together with that version name.
        server.answers.put("/api/4.0/catalog",
                "{\"result\":{\"value\":[{\"mid\":\"P\",\"versions\":[{\"mid\":\"V1\",\"name\":\"Journal\"}]}]}}");
        server.answers.put("/api/4.0/issue", "{\"result\":{\"value\":[{\"mid\":\"I1\",\"date\":\"2026-12-17\","
                + "\"price\":\"1.99\",\"product_ids\":[\"sku1\"],\"number\":1,\"is_free\":false,\"has_right\":false,"
                + "\"releases\":[{\"format\":\"x-ml-pdf\",\"size\":10}]}]}}");
        assertEquals(Status.OK, status(new PublicationOperation(1, null, PublicationOperation.API_GET_PUBLICATION, context, new Bundle()).doInBackground()));
        Cursor cursor = query(IssuesTable.CONTENT_URI, new String[] {"evdarix_id", "name"});
        assertEquals("I1", cursor.getString(0));
        assertEquals("Journal", cursor.getString(1));
        cursor.close();

        // An error object in place of the catalogue result must give ERROR.
        server.answers.put("/api/4.0/catalog", "{\"error\":{\"code\":500,\"message\":\"unavailable\"}}");
        assertEquals(Status.ERROR, status(new PublicationOperation(1, null, PublicationOperation.API_GET_PUBLICATION, context, new Bundle()).doInBackground()));
    }

    @Test
    public void sectionAnswerWithoutArticlesIsOk() {
        // An empty Article list is a valid answer and must give OK, unlike the video answer that
        // lacks its list entirely.
        server.answers.put("/news/rubriques", "{\"Article\":[]}");
        Bundle params = new Bundle();
        params.putString(CategoryContentOperation.EXTRA_TITRE_PARAM, "economie");
        assertEquals(Status.OK, status(new CategoryContentOperation(1, null, CategoryContentOperation.API_GET_CATEGORY_CONTENT, context, params).doInBackground()));
    }

    @Test
    public void memberLoginStoresAPasswordTheSubscriptionCheckSendsBack() throws Exception {
        server.answers.put(MEMBER, "{\"result\":{\"value\":{\"mid\":\"M1\"}}}");
        Bundle params = new Bundle();
        params.putString(ConnexionOperation.LOGIN_TAG, "reader@example.com");
        params.putString(ConnexionOperation.PASSWORD_TAG, "s3cret pass");
        assertEquals(Status.OK, status(new ConnexionOperation(1, null, ConnexionOperation.API_CONNEXION, context, params).doInBackground()));
        Cursor cursor = query(UserTable.CONTENT_URI, UserTable.PROJ.PROJECTION);
        User user = new User(cursor);
        cursor.close();
        // The member answer is enough to store a MEMBER user with its mid, and the stored password
        // must differ from the one typed.
        assertEquals(User.UserType.MEMBER, user.getType());
        assertEquals("M1", user.getMId());
        assertNotEquals("s3cret pass", user.getPassword());

        // posted holds only the last body per path. Clearing it makes the next read show only what
        // the subscription check itself sent.
        server.posted.clear();
        new CheckSubscriptionOperation(1, null, CheckSubscriptionOperation.API_CHECK_SUBSCRIPTION, context).doInBackground();
        // The check must send the typed password back in plain text under params.sync.params, so
        // whatever form was stored is turned back into the typed one.
        JSONObject sync = new JSONObject(server.posted.get(MEMBER)).getJSONObject("params").getJSONObject("sync");
        assertEquals("s3cret pass", sync.getJSONObject("params").getString("password"));
    }

    @Test
    public void refusedLoginIsAnErrorAndLeavesTheUser() {
        // A 401 error object refuses the login.
        server.answers.put(MEMBER, "{\"error\":{\"code\":401,\"message\":\"bad login\"}}");
        Bundle params = new Bundle();
        params.putString(ConnexionOperation.LOGIN_TAG, "reader@example.com");
        params.putString(ConnexionOperation.PASSWORD_TAG, "wrong");
        assertEquals(Status.ERROR, status(new ConnexionOperation(1, null, ConnexionOperation.API_CONNEXION, context, params).doInBackground()));
        // The first user row is expected still to read as NEW after the refusal.
        Cursor cursor = query(UserTable.CONTENT_URI, UserTable.PROJ.PROJECTION);
        assertEquals(User.UserType.NEW, new User(cursor).getType());
        cursor.close();
    }
}
