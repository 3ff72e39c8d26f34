/*
 * Defines the URIs, MIME type strings, table and column names, SQL selection fragments, sort
 * orders and column-index maps that a content provider and its callers share. Each data set pairs
 * a package-private columns interface with a public table class. The table class inherits those
 * names and adds its CONTENT_URI, a SEL interface of WHERE fragments, a PROJ interface whose int
 * constants are positions in its PROJECTION array, and helpers that build URIs and read path
 * segments back. Callers query with PROJECTION and read the cursor with the PROJ indices, so the
 * two must change together.
 */
package com.gartatia.android.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class GartaTiaJournalContract {

	public static final String CONTENT_AUTHORITY = "com.gartatia.android.provider";
	/**
	 * Every CONTENT_URI below appends one path segment to this base, so changing CONTENT_AUTHORITY
	 * moves every URI in the file at once.
	 */
	protected static final Uri BASE_CONTENT_URI = Uri.parse("content://"
			+ CONTENT_AUTHORITY);
	/**
	 * MIME strings are assembled as this start, then dir or item, then VENDOR (which supplies the
	 * slash), then the path. For issues that yields vnd.android.cursor.dir followed by VENDOR and
	 * issues, with item in place of dir for a single row.
	 */
	public static final String CONTENT_TYPE_START = "vnd.android.cursor.";
	public static final String CONTENT_TYPE_ITEM = "item";
	public static final String CONTENT_TYPE_DIR = "dir";
	public static final String VENDOR = "/vnd.mixit.";
	public static final String PATH_ISSUES = "issues";
	public static final String PATH_FEEDS = "feeds";
	public static final String PATH_CATEGORY = "category";
	/**
	 * FeedsTable builds extra list URIs from these two paths, separate from its CONTENT_URI. No
	 * Tables entry carries either name.
	 */
	public static final String PATH_FEED_NO_NOTIF = "feed_no_notif";
	public static final String PATH_FEED_CATEGORY_NO_NOTIF = "feed_category_no_notif";
	public static final String PATH_LINKED_ARTICLES = "linked_articles";
	public static final String PATH_TOP_VIDEOS = "top_videos";
	public static final String PATH_ADD_IN = "addin";
	public static final String PATH_ADD_IN_TO_DOWNLOAD = "addin_to_download";
	public static final String PATH_USER = "user";
	public static final String PATH_BOURSE = "bourse";
	public static final String PATH_QUERY = "query";
	public static final String PATH_SEARCH_NEWS = "search_news";
	public static final String PATH_DOSSIER = "dossier";

	private GartaTiaJournalContract() {
	}

	/**
	 * SQL table names, kept apart from the URI paths: TOP_VIDEO is top_video while PATH_TOP_VIDEOS
	 * is top_videos, so SQL must use these constants and not the PATH ones.
	 */
	interface Tables {
		String ISSUES = "issues";
		String FEEDS = "feeds";
		String CATEGORY = "category";
		String LINKED_ARTICLES = "linked_articles";
		String TOP_VIDEO = "top_video";
		String ADD_IN = "addin";
		String USER = "user";
		String BOURSE = "bourse";
		String QUERY = "query";
		String SEARCH_NEWS = "search_news";
		String DOSSIER = "dossier";
	}

	interface IssuesColumns {
		String EVDARIX_ID = "evdarix_id";
		String NAME = "name";
		String DATE = "date";
		String NUMBER = "number";
		String IS_FREE = "is_free";
		String SIZE = "size";
		String HAS_RIGHT = "has_right";
		String PRODUCT_ID = "product_id";
		String PRICE = "price";
		String IS_DOWNLOADED = "is_downloaded";
		String IS_PAID = "is_paid";
		/**
		 * A projection expression rather than a column name. It aliases MAX(date) back to date, so
		 * the cursor still exposes a column named date. Without a GROUP BY, SQLite collapses such
		 * a query to one row.
		 */
		String MAX_DATE = "MAX(date) date";
		/**
		 * Correlated subquery that counts addin rows whose mIdIssue equals this issue's
		 * evdarix_id. It names the addin table and its column literally, so renaming
		 * Tables.ADD_IN or AddinColumns.MID_ISSUE means editing this string too.
		 */
		String ADD_IN_COUNT = "(select count(*) from addin as a where a.mIdIssue = evdarix_id) as addin_count";
	}

	public static class IssuesTable implements IssuesColumns, BaseColumns {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_ISSUES).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_ISSUES;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_ISSUES;

		/**
		 * Qualified with the table name so the ordering names exactly one column; DESC puts the
		 * latest date first.
		 */
		public static final String DEFAULT_SORT = Tables.ISSUES + "." + DATE + " DESC";

		/**
		 * WHERE fragments for issues; those ending in = ? need one selection argument, the rest
		 * need none. Bare names such as NAME and DATE resolve to the inherited column strings
		 * because SEL declares no fields with those names.
		 */
		public interface SEL {
			/**
			 * Excludes the newest 'Les Echos' issue by evdarix_id. When no 'Les Echos' row
			 * exists, the subquery yields NULL, and "!=" NULL then matches no row at all.
			 */
			String WITHOUT_LAST_ITEM = EVDARIX_ID
					+ " != (SELECT " + EVDARIX_ID + " FROM " + Tables.ISSUES + " WHERE "
					+ NAME + " = 'Les Echos' ORDER BY " + DATE
					+ " DESC LIMIT 1 ) AND " + NAME + " NOT NULL";
			/**
			 * Matches the stored name exactly, accent and case included, under SQLite's default
			 * comparison, so the literal must equal what the rows hold.
			 */
			String SERIE_LIMITEE = NAME + " = 'Série Limitée'";
			String ENJEUX = NAME + " = 'Enjeux'";
			String ECHOS = NAME + " = 'Les Echos'";
			/**
			 * Drops every row of that name whose date equals the maximum, not just one. If two
			 * such issues share the latest date, both are excluded, unlike WITHOUT_LAST_ITEM,
			 * which excludes a single evdarix_id.
			 */
			String ECHOS_WITHOUT_LAST_ITEM = ECHOS + " AND "
					+ DATE
					+ " != (SELECT MAX(date) date FROM issues WHERE name = 'Les Echos')";
			/**
			 * Complement of the previous fragment within that name. With tied latest dates it
			 * returns each tied row, so callers cannot assume exactly one result; with no rows of
			 * that name the subquery is NULL and nothing matches.
			 */
			String ECHOS_LAST_ITEM = ECHOS + " AND "
					+ DATE
					+ " = (SELECT MAX(date) date FROM issues WHERE name = 'Les Echos')";

			/**
			 * All library fragments start from is_downloaded = 1 with a non-null name; the named
			 * variants below append a fixed name literal.
			 */
			String LIBRARY_ITEMS_DOWNLOADED = IS_DOWNLOADED + " = 1 AND "
					+ NAME + " NOT NULL";
			/**
			 * Takes one argument, the issue name; for example args {name} return only downloaded
			 * rows carrying that name.
			 */
			String LIBRARY_SPINNER_ARGS = IS_DOWNLOADED + " = 1 AND " + NAME
					+ " NOT NULL AND " + NAME + " = ?";
			String LIBRARY_ECHOS_DOWNLOADED = LIBRARY_ITEMS_DOWNLOADED + " AND "
					+ NAME + " = 'Les Echos'";
			String LIBRARY_SERIE_LIMITEE_DOWNLOADED = LIBRARY_ITEMS_DOWNLOADED + " AND "
					+ NAME + " = 'Série Limitée'";
			String LIBRARY_ENJEUX_DOWNLOADED = LIBRARY_ITEMS_DOWNLOADED + " AND "
					+ NAME + " = 'Enjeux'";
		}

		/**
		 * Each int is the position of a column in PROJECTION, for use with cursor getters.
		 * Positions 6 and 7 (is_paid, is_downloaded) have no constant but still occupy slots,
		 * which is why SIZE is 8. Inserting a column into PROJECTION shifts every later constant.
		 */
		public interface PROJ {
			/**
			 * This int _ID, like NAME and the other ints here, shadows the inherited string of the
			 * same name inside PROJ. That is why the arrays below spell out BaseColumns and
			 * IssuesColumns.
			 */
			int _ID = 0;
			int EVDARIX_ID = 1;
			int NAME = 2;
			int DATE = 3;
			int NUMBER = 4;
			int IS_FREE = 5;
			int SIZE = 8;
			int HAS_RIGHT = 9;
			int PRODUCT_ID = 10;
			int PRICE = 11;
			/**
			 * Reads the addin_count alias that the ADD_IN_COUNT subquery produces, the last entry
			 * of PROJECTION.
			 */
			int ADD_IN_COUNT = 12;

			String[] PROJECTION = { BaseColumns._ID, IssuesColumns.EVDARIX_ID, IssuesColumns.NAME, IssuesColumns.DATE, IssuesColumns.NUMBER,
					IssuesColumns.IS_FREE, IssuesColumns.IS_PAID, IssuesColumns.IS_DOWNLOADED, IssuesColumns.SIZE, IssuesColumns.HAS_RIGHT,
					IssuesColumns.PRODUCT_ID, IssuesColumns.PRICE, IssuesColumns.ADD_IN_COUNT };

			/**
			 * Holds the same columns in the same order as PROJECTION, so the PROJ indices read a
			 * cursor from either array identically.
			 */
			String[] PROJECTION_MAX_DATE = { BaseColumns._ID, IssuesColumns.EVDARIX_ID, IssuesColumns.NAME, IssuesColumns.DATE, IssuesColumns.NUMBER,
					IssuesColumns.IS_FREE, IssuesColumns.IS_PAID, IssuesColumns.IS_DOWNLOADED, IssuesColumns.SIZE, IssuesColumns.HAS_RIGHT,
					IssuesColumns.PRODUCT_ID, IssuesColumns.PRICE, IssuesColumns.ADD_IN_COUNT };

		}

		/**
		 * Returns the shared CONTENT_URI itself rather than building a new Uri.
		 */
		public static Uri buildIssuesUriList() {
			return CONTENT_URI;
		}

		/**
		 * Produces issues/{evdarix_id}, the shape getIssueEvdaRixId reads back. appendPath encodes
		 * the segment and getPathSegments decodes it, so an id containing a slash still
		 * round-trips as one segment.
		 */
		public static Uri buildIssuesUri(String evdarix_id) {
			return CONTENT_URI.buildUpon().appendPath(evdarix_id).build();
		}

		/**
		 * For issues/{evdarix_id} the segments are ["issues", id]. The list URI has only one
		 * segment, so calling this on it throws IndexOutOfBoundsException, and a null uri throws
		 * NullPointerException.
		 */
		public static String getIssueEvdaRixId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	interface FeedColumns {
		String ID = "id";
		String TYPE_ITEM = "type_item";
		String DATE_CREATION = "date_creation";
		String POSITION = "position";
		String TITLE = "title";
		String DATE_UPDATE = "date_update";
		String PRIMARY_TAG = "primary_tag";
		String SECONDARY_TAG = "secondary_tag";
		String MEDIA_THUMBNAIL_LINK = "media_thumbnail_link";
		String MEDIA_LINK = "media_link";
		String MEDIA_DESCRIPTION = "media_description";
		String SUBTITLE = "subtitle";
		String CONTENT = "content";
		String AUTHORS = "authors";
		String IS_READ_BEFORE_PAYWALL = "is_read_before_paywall";
		String UNE_INDEX = "une_index";
		String CATEGORY_FK_ID = "category_fk_id";
		String CATEGORY_LABEL = "category_label";
		String READ_INDEX = "read_index";
		String SHARE_INDEX = "share_index";
		String READ_COUNT = "read_count";
	}

	public static class FeedsTable implements FeedColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_FEEDS).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_FEEDS;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_FEEDS;

		/**
		 * Default feed order is position ascending; the index sorts below pair with the SEL
		 * fragments that filter on the same columns.
		 */
		public static final String DEFAULT_SORT = Tables.FEEDS + "." + POSITION
				+ " ASC";

		/**
		 * Ascending puts index 0 first. A row whose index is -1 would sort ahead of it, so this
		 * order is meant to be combined with SEL.MOST_READ, which removes those rows; the same
		 * holds for the share and une sorts.
		 */
		public static final String MOST_READ_SORT = Tables.FEEDS + "." + READ_INDEX
				+ " ASC";

		public static final String MOST_SHARE_SORT = Tables.FEEDS + "." + SHARE_INDEX
				+ " ASC";

		public static final String UNE_SORT = Tables.FEEDS + "." + UNE_INDEX + " ASC";

		public interface SEL {
			/**
			 * One argument: the category id that feed rows reference through category_fk_id.
			 */
			String SECTION = CATEGORY_FK_ID + "=?";
			/**
			 * These three treat an index above -1 as membership in the list, so a row holding -1
			 * in that column is left out.
			 */
			String A_LA_UNE = UNE_INDEX + ">-1";
			String MOST_READ = READ_INDEX + ">-1";
			String MOST_SHARE = SHARE_INDEX + ">-1";
			/**
			 * Size of the header block. A_LA_UNE_HEADER keeps une_index 0, 1 and 2, and
			 * A_LA_UNE_WITHOUT_HEADER keeps 3 and above, so for integer indices the two split
			 * A_LA_UNE with no overlap or gap. Changing this value moves the boundary in both.
			 */
			int NB_ITEM_HEADER = 3;
			String A_LA_UNE_HEADER = A_LA_UNE + " "
					+ " AND " + UNE_INDEX + "<" + NB_ITEM_HEADER;
			String A_LA_UNE_WITHOUT_HEADER = UNE_INDEX + ">=" + NB_ITEM_HEADER;
		}

		/**
		 * Index 0 (_id) and index 9 (media_thumbnail_link) have no constant here, but both still
		 * hold their slots in PROJECTION.
		 */
		public interface PROJ {
			int ID = 1;
			int TYPE_ITEM = 2;
			int DATE_CREATION = 3;
			int POSITION = 4;
			int TITLE = 5;
			int DATE_UPDATE = 6;
			int PRIMARY_TAG = 7;
			int SECONDARY_TAG = 8;
			int MEDIA_LINK = 10;
			int MEDIA_DESCRIPTION = 11;
			int SUBTITLE = 12;
			int CONTENT = 13;
			int AUTHORS = 14;
			int IS_READ_BEFORE_PAYWALL = 15;
			int UNE_INDEX = 16;
			int CATEGORY_FK_ID = 17;
			int CATEGORY_LABEL = 18;
			int READ_INDEX = 19;
			int SHARE_INDEX = 20;
			int READ_COUNT = 21;

			String[] PROJECTION = { BaseColumns._ID, FeedColumns.ID, FeedColumns.TYPE_ITEM, FeedColumns.DATE_CREATION, FeedColumns.POSITION,
					FeedColumns.TITLE, FeedColumns.DATE_UPDATE, FeedColumns.PRIMARY_TAG, FeedColumns.SECONDARY_TAG,
					FeedColumns.MEDIA_THUMBNAIL_LINK, FeedColumns.MEDIA_LINK, FeedColumns.MEDIA_DESCRIPTION,
					FeedColumns.SUBTITLE, FeedColumns.CONTENT, FeedColumns.AUTHORS, FeedColumns.IS_READ_BEFORE_PAYWALL,
					FeedColumns.UNE_INDEX, FeedColumns.CATEGORY_FK_ID, FeedColumns.CATEGORY_LABEL, FeedColumns.READ_INDEX,
					FeedColumns.SHARE_INDEX, FeedColumns.READ_COUNT };
		}

		/**
		 * Positions in the joined PROJECTION below, which orders columns differently from PROJ.
		 * Here category_fk_id precedes category_label, so CATEGORY_LABEL is 16 here but 18 in
		 * PROJ, and titre_param and xiti_id from category sit at 19 and 20. Never read one cursor
		 * with the other index set.
		 */
		public interface PROJ_WITH_CATEGORY {
			int ID = 1;
			int DATE_CREATION = 3;
			int TITLE = 5;
			int DATE_UPDATE = 6;
			int PRIMARY_TAG = 7;
			int MEDIA_LINK = 10;
			int SUBTITLE = 12;
			int CONTENT = 13;
			int AUTHORS = 14;
			int CATEGORY_LABEL = 16;
			int IS_READ_BEFORE_PAYWALL = 17;
			int CATEGORY_TITRE_PARAM = 19;
			int CATEGORY_XITI_ID = 20;

			/**
			 * Each column is prefixed with its table because this projection reads from both feeds
			 * and category, and both tables have an id column, which would be ambiguous to SQLite
			 * if left bare.
			 */
			String[] PROJECTION = { Tables.FEEDS + "." + BaseColumns._ID, Tables.FEEDS + "." + FeedColumns.ID,
					Tables.FEEDS + "." + FeedColumns.TYPE_ITEM, Tables.FEEDS + "." + FeedColumns.DATE_CREATION,
					Tables.FEEDS + "." + FeedColumns.POSITION, Tables.FEEDS + "." + FeedColumns.TITLE,
					Tables.FEEDS + "." + FeedColumns.DATE_UPDATE, Tables.FEEDS + "." + FeedColumns.PRIMARY_TAG,
					Tables.FEEDS + "." + FeedColumns.SECONDARY_TAG,
					Tables.FEEDS + "." + FeedColumns.MEDIA_THUMBNAIL_LINK,
					Tables.FEEDS + "." + FeedColumns.MEDIA_LINK,
					Tables.FEEDS + "." + FeedColumns.MEDIA_DESCRIPTION, Tables.FEEDS + "." + FeedColumns.SUBTITLE,
					Tables.FEEDS + "." + FeedColumns.CONTENT, Tables.FEEDS + "." + FeedColumns.AUTHORS,
					Tables.FEEDS + "." + FeedColumns.CATEGORY_FK_ID,
					Tables.FEEDS + "." + FeedColumns.CATEGORY_LABEL,
					Tables.FEEDS + "." + FeedColumns.IS_READ_BEFORE_PAYWALL,
					Tables.FEEDS + "." + FeedColumns.UNE_INDEX, Tables.CATEGORY + "."
							+ CategoryColumns.TITRE_PARAM,
					Tables.CATEGORY + "." + CategoryColumns.XITI_ID,
					Tables.FEEDS + "." + FeedColumns.READ_INDEX, Tables.FEEDS + "." + FeedColumns.SHARE_INDEX,
					Tables.FEEDS + "." + FeedColumns.READ_COUNT };
		}

		public static Uri buildFeedsUriList() {
			return CONTENT_URI;
		}

		/**
		 * Built from BASE_CONTENT_URI, not CONTENT_URI, so the result has the single segment
		 * feed_no_notif, and getFeedId on it would throw IndexOutOfBoundsException.
		 */
		public static Uri buildFeedsUriListNoNotif() {
			return BASE_CONTENT_URI.buildUpon().appendPath(PATH_FEED_NO_NOTIF)
					.build();
		}

		/**
		 * Produces feeds/{id}, which getFeedId reads back from segment 1.
		 */
		public static Uri buildFeedsUriItem(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getFeedId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
		
		/**
		 * Reads the third segment, so it needs a URI with at least three segments; on the
		 * two-segment result of buildFeedsUriItem it throws IndexOutOfBoundsException.
		 */
		public static String getArticleFeedId(Uri uri) {
			return uri.getPathSegments().get(2);
		}

		public static Uri buildFeedsWithCategoryUriListNoNotif() {
			return BASE_CONTENT_URI.buildUpon()
					.appendPath(PATH_FEED_CATEGORY_NO_NOTIF).build();
		}
	}

	interface CategoryColumns {
		String ID = "id";
		String LABEL = "label";
		String TITRE_PARAM = "titre_param";
		String STATUS = "status";
		String IS_SELECTED = "is_selected";
		String XITI_ID = "xiti_id";
	}

	public static class CategoryTable implements CategoryColumns, BaseColumns {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_CATEGORY).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_CATEGORY;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_CATEGORY;

		/**
		 * A null sort leaves row order to SQLite, so category rows come back in no guaranteed
		 * order.
		 */
		public static final String DEFAULT_SORT = null;

		public static Uri buildCategoryUriList() {
			return CONTENT_URI;
		}

		public static Uri buildCategoryUriItem(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getCategoryId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public interface SEL {
			/**
			 * Compares is_selected with 1 and status with the literal visible; CATEGORY_VISIBLE
			 * keeps only the status test.
			 */
			String CATEGORY_SELECTED_VISIBLE = IS_SELECTED + " = 1 AND "
					+ STATUS + " = 'visible'";
			String CATEGORY_VISIBLE = STATUS + " = 'visible'";
		}

		public interface PROJ {
			int ID = 1;
			int LABEL = 2;
			int TITRE_PARAM = 3;
			int STATUS = 4;
			int IS_SELECTED = 5;
			int XITI_ID = 6;

			String[] PROJECTION = { BaseColumns._ID, CategoryColumns.ID, CategoryColumns.LABEL, CategoryColumns.TITRE_PARAM,
					CategoryColumns.STATUS, CategoryColumns.IS_SELECTED, CategoryColumns.XITI_ID };

		}

	}

	interface LinkedArticleColumns {
		String ID = "id";
		String FEED_FK_ID = "feed_fk_id";
		String TITLE = "title";
		String COMPANY_NAME = "company_name";
		String RANK = "rank";
	}

	public static class LinkedArticlesTable implements LinkedArticleColumns,
			BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_LINKED_ARTICLES).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_LINKED_ARTICLES;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_LINKED_ARTICLES;

		/**
		 * Orders by the article id column, ascending by SQL default, not by rank.
		 */
		public static final String DEFAULT_SORT = Tables.LINKED_ARTICLES + "." + ID;

		public interface SEL {
			/**
			 * One argument: the feed id that linked articles reference through feed_fk_id.
			 */
			String FEED_FK = FEED_FK_ID + "=?";
		}

		public interface PROJ {
			int ID = 1;
			int FEED_FK_ID = 2;
			int TITLE = 3;
			int COMPANY_NAME = 4;
			int RANK = 5;

			String[] PROJECTION = { BaseColumns._ID, LinkedArticleColumns.ID, LinkedArticleColumns.FEED_FK_ID,
					LinkedArticleColumns.TITLE, LinkedArticleColumns.COMPANY_NAME, LinkedArticleColumns.RANK };
		}

		/**
		 * Produces linked_articles/{idFeed}/{id}. getFeedId reads segment 1 and getId reads
		 * segment 2 of this shape, so the argument order must match.
		 */
		public static Uri buildLinkedArticlesUriItem(String idFeed, String id) {
			return CONTENT_URI.buildUpon().appendPath(idFeed).appendPath(id)
					.build();
		}

		public static String getFeedId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getId(Uri uri) {
			return uri.getPathSegments().get(2);
		}
	}

	interface TopVideoColumns {
		String ID = "id";
		String DATE_CREATION = "date_creation";
		String POSITION = "position";
		String TITLE = "title";
		String THEME = "theme";
		String DATE_UPDATE = "date_update";
		String MEDIA_THUMBNAIL_LINK = "media_thumbnail_link";
		String MEDIA_LINK = "media_link";
	}

	public static class TopVideoTable implements TopVideoColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_TOP_VIDEOS).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_TOP_VIDEOS;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_TOP_VIDEOS;

		public static final String DEFAULT_SORT = Tables.TOP_VIDEO + "." + POSITION
				+ " ASC";

		/**
		 * Appends LIMIT 4 after the ordering, so when this string ends the SQL as its ORDER BY
		 * clause, at most the four lowest positions are returned.
		 */
		public static final String LIMIT_4_SORT = Tables.TOP_VIDEO + "." + POSITION
				+ " ASC LIMIT 4";

		public interface PROJ {
			int ID = 1;
			int DATE_CREATION = 2;
			int POSITION = 3;
			int TITLE = 4;
			int THEME = 5;
			int DATE_UPDATE = 6;
			int MEDIA_THUMBNAIL_LINK = 7;
			int MEDIA_LINK = 8;

			String[] PROJECTION = { BaseColumns._ID, TopVideoColumns.ID, TopVideoColumns.DATE_CREATION,
					TopVideoColumns.POSITION, TopVideoColumns.TITLE, TopVideoColumns.THEME,
					TopVideoColumns.DATE_UPDATE, TopVideoColumns.MEDIA_THUMBNAIL_LINK, TopVideoColumns.MEDIA_LINK };
		}

		public static Uri buildTopVideoUriList() {
			return CONTENT_URI;
		}

		public static Uri buildTopVideoUriItem(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getTopVideoId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	interface AddinColumns {
		String MID_ADD_IN = "mIdAddin";
		String MID_ISSUE = "mIdIssue";
		String IS_PUBLICITY = "mPublicite";
	}

	public static class AddInTable implements AddinColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_ADD_IN).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_ADD_IN;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_ADD_IN;


		public interface SEL {
			/**
			 * Qualified as AddInTable.MID_ISSUE because inside SEL the bare name would refer to
			 * this field itself. The result is the mIdIssue column followed by =?.
			 */
			String MID_ISSUE = AddInTable.MID_ISSUE + "=?";
			/**
			 * Here the bare MID_ISSUE is the SEL field above, which gives mIdIssue=? and
			 * mPublicite=?. Selection arguments therefore go issue id first, then the publicity
			 * value.
			 */
			String MID_ISSUE_AND_PUB = MID_ISSUE + " and " + IS_PUBLICITY
					+ "=?";
		}

		public interface PROJ {
			int MID_ISSUE = 1;
			int MID_ADD_IN = 2;
			int IS_PUBLICITY = 3;

			String[] PROJECTION = { BaseColumns._ID, AddinColumns.MID_ISSUE, AddinColumns.MID_ADD_IN,
					AddinColumns.IS_PUBLICITY };
		}

		public static Uri buildAddInUriItem(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getAddInId(Uri uri) {
			// Returns null for a null uri. A non-null URI with fewer than two segments, such as
			// CONTENT_URI, still throws IndexOutOfBoundsException.
			return uri == null ? null : uri.getPathSegments().get(1);
		}
	}

	interface UserColumns {
		String MID = "mid";
		String LOGIN = "login";
		String APP_HASH = "apphash";
		String USR_HASH = "usrhash";
		String PASSWORD = "password";
		String TYPE = "type";
		String PAYWALL_UNLOCKED = "paywallunlocked";
		String START_DATE = "startdate";
		String END_DATE = "enddate";
		String LES_ECHOS_AUTH = "lesechosauth";
		String NAME = "name";
		String LAST_NAME = "lastname";
		String MAIL = "mail";
	}

	public static class UserTable implements UserColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_USER).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_USER;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_USER;

		public interface PROJ {
			int MID = 1;
			int LOGIN = 2;
			int APP_HASH = 3;
			int USR_HASH = 4;
			int PASSWORD = 5;
			int TYPE = 6;
			int PAYWALL_UNLOCKED = 7;
			int START_DATE = 8;
			int END_DATE = 9;
			int LES_ECHOS_AUTH = 10;
			int NAME = 11;
			int LAST_NAME = 12;
			int MAIL = 13;

			String[] PROJECTION = { BaseColumns._ID, UserColumns.MID, UserColumns.LOGIN, UserColumns.APP_HASH,
					UserColumns.USR_HASH, UserColumns.PASSWORD, UserColumns.TYPE, UserColumns.PAYWALL_UNLOCKED,
					UserColumns.START_DATE, UserColumns.END_DATE, UserColumns.LES_ECHOS_AUTH, UserColumns.NAME,
					UserColumns.LAST_NAME, UserColumns.MAIL };

		}

		public static Uri buildUserUriItem(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getUserId(Uri uri) {
			// Same handling as getAddInId: null in gives null out, and a URI without an id segment
			// throws.
			return uri == null ? null : uri.getPathSegments().get(1);
		}
	}

	interface BourseColumns {
		String VALUE_NAME = "nom_valeur";
		String LAST_PRICE = "dernier_cours";
		String VARIATION = "variation";
		String MIN_DAY = "min_jour";
		String MAX_DAY = "max_jour";
		String DATE_IN_MILLIS = "date_in_millis";
	}

	public static class BourseTable implements BourseColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_BOURSE).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_BOURSE;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_BOURSE;

		public interface PROJ {
			int VALUE_NAME = 1;
			int LAST_PRICE = 2;
			int VARIATION = 3;
			int MIN_DAY = 4;
			int MAX_DAY = 5;
			int DATE_IN_MILLIS = 6;

			String[] PROJECTION = { BaseColumns._ID, BourseColumns.VALUE_NAME, BourseColumns.LAST_PRICE,
					BourseColumns.VARIATION, BourseColumns.MIN_DAY, BourseColumns.MAX_DAY,
					BourseColumns.DATE_IN_MILLIS };
		}

		public interface SEL {
			String FIRST = "_id = (SELECT MIN(_id) FROM " + Tables.BOURSE + "));";
			String WITHOUT_FIRST = "_id != (SELECT MIN(_id) FROM " + Tables.BOURSE
					+ "));";
		}

		public static Uri buildBourseUriItem(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getBourseId(Uri uri) {
			// Same handling as getAddInId: null in gives null out, and a URI without an id segment
			// throws.
			return uri == null ? null : uri.getPathSegments().get(1);
		}
	}

	interface QueryColumns {
		String VALUE = "value";
	}

	public static class QueryTable implements QueryColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_QUERY).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_QUERY;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_QUERY;

		/**
		 * Descending _id puts rows with higher ids first.
		 */
		public static final String DEFAULT_SORT = Tables.QUERY + "." + _ID + " DESC";

		public interface PROJ {
			int _ID = 0;
			int VALUE = 1;

			String[] PROJECTION = { BaseColumns._ID, QueryColumns.VALUE };
		}

		public interface SEL {
			/**
			 * Qualified for the same reason as in AddInTable.SEL, since a bare VALUE would name
			 * this field itself. Takes one argument, the stored value.
			 */
			String VALUE = QueryTable.VALUE + "=?";
		}

		public static Uri buildQueryUriItem(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		public static String getQueryId(Uri uri) {
			return uri.getPathSegments().get(1);
		}
	}

	interface SearchNewsColumns {
		String QUERY = "query";
		String ID = "id";
		String POSITION = "position";
		String TITLE = "title";
		String HEADER = "header";
		String CATEGORY = "category";
		String SIZE = "size";
		String SOURCE = "source";
		String DATE = "date";
	}

	public static class SearchNewsTable implements SearchNewsColumns,
			BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_SEARCH_NEWS).build();
		public static final String CONTENT_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_DIR + VENDOR + PATH_SEARCH_NEWS;
		public static final String CONTENT_ITEM_TYPE = CONTENT_TYPE_START
				+ CONTENT_TYPE_ITEM + VENDOR + PATH_SEARCH_NEWS;

		public static final String DEFAULT_SORT = Tables.SEARCH_NEWS + "." + POSITION
				+ " ASC";

		public interface PROJ {
			int ID = 1;
			int POSITION = 2;
			int TITLE = 3;
			int HEADER = 4;
			int CATEGORY = 5;
			int SIZE = 6;
			int SOURCE = 7;
			int DATE = 8;
			int QUERY = 9;

			String[] PROJECTION = { BaseColumns._ID, SearchNewsColumns.ID, SearchNewsColumns.POSITION,
					SearchNewsColumns.TITLE, SearchNewsColumns.HEADER, SearchNewsColumns.CATEGORY,
					SearchNewsColumns.SIZE, SearchNewsColumns.SOURCE, SearchNewsColumns.DATE,
					SearchNewsColumns.QUERY };

		}

		public static Uri buildSearchNewsUriList() {
			return CONTENT_URI;
		}

		/**
		 * Produces search_news/query/{query}, where the literal PATH_QUERY segment marks a query
		 * URI. getSearchNewsQuery reads the text back decoded from segment 2, so oil price is
		 * encoded into the third segment and read back as oil price.
		 */
		public static Uri buildSearchNewsUriListQuery(String query) {
			return CONTENT_URI.buildUpon().appendPath(PATH_QUERY)
					.appendPath(query).build();
		}

		public static Uri buildSearchNewsUriItem(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}

		/**
		 * Reads segment 1, so on a URI from buildSearchNewsUriListQuery it returns the literal
		 * query rather than an id.
		 */
		public static String getSearchNewsId(Uri uri) {
			return uri.getPathSegments().get(1);
		}

		public static String getSearchNewsQuery(Uri uri) {
			return uri.getPathSegments().get(2);
		}
	}

	interface DossierColumns {
		String ID = "id";
		String FEED_FK_ID = "feed_fk_id";
	}

	public static class DossierTable implements DossierColumns, BaseColumns {

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
				.appendPath(PATH_DOSSIER).build();

		public interface PROJ {
			int ID = 1;
			/**
			 * FEED_FK_ID is left bare because PROJ declares no field of that name, so it resolves
			 * to the inherited column string. Only ID has an index, 1, and feed_fk_id sits
			 * unindexed at 2.
			 */
			String[] PROJECTION = { BaseColumns._ID, DossierColumns.ID, FEED_FK_ID };
		}

		public static Uri buildDossierUriItem(String id) {
			return CONTENT_URI.buildUpon().appendPath(id).build();
		}
	}
}
