/*
 * Turns a JSON object whose "Article" array lists articles into Feed models and queues insert or
 * update operations for the feeds table and the linked-articles table, applying them through
 * ProviderParsingUtils. parseItem walks the array, and each entry goes through parseItemArticle,
 * which fills a Feed from optional sub-objects (category, image, similar documents, related
 * articles, semantic tags, authors) and drops it when Id, DateTime or Title is missing or invalid.
 * createOpeAndAddToBatch compares each kept feed with its stored row and queues work only when the
 * row is new or changed, then does the same for the feed's linked articles. The handler keeps
 * state across calls: the batch inherited from the parent, the count of stored articles, the list
 * of parsed ids and the last category id, which callers read after parsing.
 */
package com.gartatia.android.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.parsing.io.JsonHandlerApply;
import com.cyvivik.feedget.parsing.io.ProviderParsingUtils;
import com.gartatia.android.models.Feed;
import com.gartatia.android.models.LinkedArticles;
import com.gartatia.android.models.Semantic;
import com.gartatia.android.providers.GartaTiaJournalContract;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the JSON article feed and stores the feeds and their linked articles
 * in the content provider.
 */
public class JsonHandlerApplyFeeds extends JsonHandlerApply {
	private static final String TAG = JsonHandlerApplyFeeds.class
			.getSimpleName();

	/**
	 * JSON keys read from each article object and its sub-objects; lookups are case-sensitive, so
	 * TAG_TITLE and TAG_tITLE address different keys.
	 */
	protected static final String TAG_CODE = "Code";
	protected static final String TAG_TITLE = "Title";
	protected static final String TAG_CAPTION = "Caption";
	protected static final String TAG_PATH = "Path";
	protected static final String TAG_ID = "Id";
	protected static final String TAG_DATE_TIME = "DateTime";
	protected static final String TAG_UPDATE_TIME = "UpdateDateTime";
	protected static final String TAG_CONTENT = "Content";
	protected static final String TAG_CATEGORY = "Category";
	protected static final String TAG_IMAGE = "Image";
	protected static final String TAG_HEADER = "Header";
	protected static final String TAG_SEMANTIC = "Semantic";
	protected static final String TAG_PEOPLE = "People";
	protected static final String TAG_LOCATIONS = "Locations";
	protected static final String TAG_ORGANIZATIONS = "Organizations";
	protected static final String TAG_AUTHORS = "Authors";
	protected static final String TAG_SIMILIAR_DOCUMENTS = "SimilarDocuments";
	protected static final String TAG_SDV_KEY = "sdv-key";
	protected static final String TAG_RELATED_ARTICLE_BY_COMPANY = "RelatedArticlesbyCompany";
	protected static final String TAG_COMPANY_NAME = "CompanyName";
	protected static final String TAG_RELATED_ARTICLES = "RelatedArticles";
	protected static final String TAG_ID_ECHOS = "IdEchos";
	protected static final String TAG_ARTICLE = "Article";// feed type for
															// Article and
															// ArticleLive list
	protected static final String TAG_SIGNATURE = "Signature";
	protected static final String TAG_TWITTER = "Twitter";

	/**
	 * Lower-case keys read from semantic entries and similar-document entries, where display-name
	 * is preferred over name or title.
	 */
	protected static final String TAG_NAME = "name";
	protected static final String TAG_DISPLAY_NAME = "display-name";
	protected static final String TAG_tITLE = "title";

	/**
	 * Feed name given by the caller; "une" makes each stored article keep its array position as
	 * une index, and "business" in any case forces the category in parseCategory.
	 */
	private final String mTitreParam;
	// maximum number of articles saved per parse
	private static final int MAX_ARTICLES = 40;
	/**
	 * Counts feeds passed to createOpeAndAddToBatch; it is never reset, so the MAX_ARTICLES cap
	 * applies over the whole life of this handler, across several parseItem calls.
	 */
	private int mCountArticle;

	/** Ids of the parsed articles **/
	private final ArrayList<String> mNewArticlesIds = new ArrayList<String>();

	/**
	 * Category id of the last article that passed validation, overwritten for each one.
	 */
	private String mCategoryId;

	/**
	 * default constructor.
	 * 
	 * @param titreParam
	 */
	public JsonHandlerApplyFeeds(String titreParam) {
		// The parent keeps this authority as mAuthority, and every batch applied here uses it.
		super("com.gartatia.android.provider");
		mTitreParam = titreParam;
		mCountArticle = 0;
	}

	/**
	 * @return the ids of the parsed articles
	 */
	public ArrayList<String> getNewArticlesIds() {
		// Returns the field itself, and it also holds ids of valid articles beyond the
		// MAX_ARTICLES cap, so it can be longer than the number of feeds written.
		return mNewArticlesIds;
	}

	/**
	 * @return the mCategoryId
	 */
	public String getCategoryId() {
		return mCategoryId;
	}

	/**
	 * Ignores the array and only applies whatever operations are already pending in mBatch,
	 * returning applyBatch's result.
	 */
	@Override
	public boolean parseList(JSONArray tab, ContentResolver resolver)
			throws JSONException {
		return ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch,
				true);
	}

	/**
	 * Without an Article key nothing is parsed, and only the already pending batch is applied.
	 */
	@Override
	public boolean parseItem(JSONObject tab, ContentResolver resolver)
			throws JSONException {

		// for echosfeeds
		if (tab.has(TAG_ARTICLE)) {
			// getJSONArray throws JSONException when Article is not an array, and that exception
			// leaves parseItem before the batch is applied.
			JSONArray articleList = tab.getJSONArray(TAG_ARTICLE);
			parseListEchosFeed(articleList, resolver);
		}

		// Operations that parseItemEchosFeed left in mBatch are applied here, and the result of
		// applyBatch is returned.
		return ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch, true);
	}

	private void parseListEchosFeed(JSONArray articleList,
			ContentResolver resolver) throws JSONException {
		// Each entry gets a fresh Feed whose position is its index in the array, so the first
		// article has position 0; a non-object element makes getJSONObject throw and ends the
		// loop.
		int i = 0;
		while (i < articleList.length()) {
			Feed newFeed = new Feed();
			newFeed.setPosition(i);
			JSONObject feedItem = articleList.getJSONObject(i);
			parseItemEchosFeed(feedItem, resolver, newFeed);
			i = i + 1;
		}
	}

	private void parseItemEchosFeed(JSONObject echosFeed,
			ContentResolver resolver, Feed newFeed) throws JSONException {
		// On this path every feed is typed Article before parseItemArticle reads it.
		newFeed.setTypeFeed(Feed.TypeFeed.Article);
		parseItemArticle(echosFeed, resolver, newFeed);
	}

	/**
	 * Validation order matters: an absent or empty Id, a DateTime that is absent, non-numeric or
	 * not positive, or an absent Title ends the method before the id is recorded or any operation
	 * is queued; every other key is optional.
	 */
	public void parseItemArticle(JSONObject article, ContentResolver resolver,
			Feed newFeed) throws JSONException {
		if (article.has(TAG_ID)) {
			String id = article.getString(TAG_ID);
			if (!TextUtils.isEmpty(id)) {
				newFeed.setIdGartaTia(id);
			} else {
				if (DEBUG_MODE) {
					Log.w(TAG,
							"Id is null we can't save the feed type Article or ArticleLive in database");
				}
				return;
			}
			if (article.has(TAG_CATEGORY)) {
				// Category must be a JSON object here; any other type throws JSONException, which
				// is not caught and stops the whole Article array.
				JSONObject category = article.getJSONObject(TAG_CATEGORY);
				parseCategory(category, newFeed);
			}
			if (article.has(TAG_DATE_TIME)) {
				long dateCreationTime;
				try {
					String dateCreationTimeString = article
							.getString(TAG_DATE_TIME);
					// Long.valueOf accepts only a plain decimal integer; a value such as "abc" or
					// "12.5" throws and the article is dropped.
					dateCreationTime = Long.valueOf(dateCreationTimeString);
				} catch (NumberFormatException e) {
					if (DEBUG_MODE) {
						Log.e(TAG, e.toString());
					}
					return;
				}

				// Zero or negative times are rejected as if the key were absent.
				if (dateCreationTime > 0) {
					newFeed.setDateCreation(dateCreationTime);
				} else {
					if (DEBUG_MODE) {
						Log.w(TAG,
								"DateTime has bad values can't save the feed type Article or ArticleLive in database");
					}
					return;
				}
				if (article.has(TAG_UPDATE_TIME)) {
					// A bad UpdateDateTime does not drop the article; the update date falls back
					// to 0.
					long dateUpdateTime = 0L;
					try {
						dateUpdateTime = Long.valueOf(article
								.getString(TAG_UPDATE_TIME));
					} catch (NumberFormatException e) {
						if (DEBUG_MODE) {
							Log.e(TAG, e.toString());
						}
					}
					newFeed.setDateUpdate(dateUpdateTime);
				}
				if (article.has(TAG_TITLE)) {
					String title = article.getString(TAG_TITLE);
					newFeed.setTitle(title);

					if (article.has(TAG_HEADER)) {
						String subtitle = article.getString(TAG_HEADER);
						newFeed.setSubtitle(subtitle);
					}
					if (article.has(TAG_IMAGE)) {
						JSONObject image;
						// Image may be one object or an array; for an array only element 0 is
						// read, and any other type leaves the media fields unset.
						if(article.get(TAG_IMAGE) instanceof JSONObject){
							image = article.getJSONObject(TAG_IMAGE);
							parseMedia(image, newFeed);
						}else if(article.get(TAG_IMAGE) instanceof JSONArray){
							// only the first image is used
							image = (JSONObject) article.getJSONArray(TAG_IMAGE).get(0);
							parseMedia(image, newFeed);
						}
						
					}
					if (article.has(TAG_CONTENT)) {
						String content = article.getString(TAG_CONTENT);
						newFeed.setContent(content);
					}
					if (article.has(TAG_SIMILIAR_DOCUMENTS)) {
						// A single similar document is wrapped in a one-element array so both
						// shapes share parseSimilarDocuments.
						if(article.get(TAG_SIMILIAR_DOCUMENTS) instanceof JSONObject){
							JSONObject similarDocument = article.getJSONObject(TAG_SIMILIAR_DOCUMENTS);
							JSONArray documentsArray = new JSONArray();
							documentsArray.put(similarDocument);
							parseSimilarDocuments(documentsArray, newFeed);
						}else{
							JSONArray similarDocuments = article.getJSONArray(TAG_SIMILIAR_DOCUMENTS);
							parseSimilarDocuments(similarDocuments, newFeed);
						}
						
					}
					// Similar documents are parsed first, so they take the three linked-article
					// slots before company-related articles; three valid similar documents leave
					// no room for RelatedArticlesbyCompany entries.
					if (article.has(TAG_RELATED_ARTICLE_BY_COMPANY)) {
						JSONObject relatedArticlesbyCompany = article
								.getJSONObject(TAG_RELATED_ARTICLE_BY_COMPANY);
						parseRelatedArticlesbyCompany(
								relatedArticlesbyCompany, newFeed);
					}
					if (article.has(TAG_SEMANTIC)) {
						JSONObject semantic = article
								.getJSONObject(TAG_SEMANTIC);
						parseSemantic(semantic, newFeed);
					}
					if (article.has(TAG_AUTHORS)) {
						JSONObject author;
						// Authors as an object yields "Signature @Twitter"; as an array its
						// entries are concatenated by parseAuthors; any other type leaves authors
						// unset.
						if(article.get(TAG_AUTHORS) instanceof JSONObject){
							author = article.getJSONObject(TAG_AUTHORS);
							parseAuthor(author, newFeed);
						}else if(article.get(TAG_AUTHORS) instanceof JSONArray){
							parseAuthors(article.getJSONArray(TAG_AUTHORS), newFeed);	
						}
						
						
					}
					// For VideoLive feeds the Code value replaces Content, and an empty Code drops
					// the article before its id is recorded.
					if ((newFeed.getTypeFeed() == Feed.TypeFeed.VideoLive)
							&& (article.has(TAG_CODE))) {
						String code = article.getString(TAG_CODE);
						if (TextUtils.isEmpty(code)) {
							return;
						}
						newFeed.setContent(code);
					}
					// With "une", uneIndex is the article's index in the Article array (0 for the
					// first); any other feed name stores -1.
					if (!TextUtils.isEmpty(mTitreParam)
							&& mTitreParam.equals("une")) {
						newFeed.setUneIndex(newFeed.getPosition());
					} else {
						newFeed.setUneIndex(-1);
					}
					// The id is recorded even when the cap below stops the feed from being
					// written; with 45 valid articles all 45 ids are listed but only 40 feeds
					// reach createOpeAndAddToBatch.
					mCategoryId=newFeed.getIdCategory();
					mNewArticlesIds.add(newFeed.getIdGartaTia());
					// The cap counts articles that reach this call, whether or not
					// createOpeAndAddToBatch queues anything for them.
					if(mCountArticle<MAX_ARTICLES){
						createOpeAndAddToBatch(resolver, newFeed);
						mCountArticle++;	
					}
					
				} else {
					if (DEBUG_MODE) {
						Log.w(TAG,
								"Title is mandatory to save the feed type BreakingNews in database");
					}
				}
			} else {
				if (DEBUG_MODE) {
					Log.w(TAG,
							"DateTime is mandatory to save the feed type Article or ArticleLive in database");
				}
			}
		} else {
			if (DEBUG_MODE) {
				Log.w(TAG,
						"Id is mandatory to save the feed type Article or ArticleLive in database");
			}
		}
	}

	/**
	 * For the business feed the JSON category is ignored and a fixed id and label are set;
	 * otherwise Id and Title are copied only when present.
	 */
	private void parseCategory(JSONObject category, Feed newFeed)
			throws JSONException {
		// the business feed always uses the business category
		if(mTitreParam.equalsIgnoreCase("business")){
			newFeed.setIdCategory("22685");
			newFeed.setCategoryLabel("Business");
		}else{
			// IdCategory
			if (category.has(TAG_ID)) {
				newFeed.setIdCategory(category.getString(TAG_ID));
			}
			// LabelCategory
			if (category.has(TAG_TITLE)) {
				newFeed.setCategoryLabel(category.getString(TAG_TITLE));
			}
		}
	}

	/**
	 * Path becomes the media link and Caption its description; either may be absent.
	 */
	private void parseMedia(JSONObject image, Feed newFeed)
			throws JSONException {
		if (image.has(TAG_PATH)) {
			newFeed.setMediaLink(image.getString(TAG_PATH));
		}
		if (image.has(TAG_CAPTION)) {
			newFeed.setMediaDescription(image.getString(TAG_CAPTION));
		}
	}

	/**
	 * People, Locations and Organizations each accept an object or an array, and all of them fill
	 * one Semantic model that is applied to the feed once at the end.
	 */
	private void parseSemantic(JSONObject semantic, Feed newFeed)
			throws JSONException {
		Semantic semanticModel = new Semantic();
		if (semantic.has(TAG_PEOPLE)) {
			if(semantic.get(TAG_PEOPLE) instanceof JSONObject){
				JSONObject people = semantic.getJSONObject(TAG_PEOPLE);
				parseItemGenericSemantic(people, semanticModel);
			}else if(semantic.get(TAG_PEOPLE) instanceof JSONArray){
				JSONArray peoples = semantic.getJSONArray(TAG_PEOPLE);
				parseListGenericSemantic(peoples, semanticModel);
			}
		}
		if (semantic.has(TAG_LOCATIONS)) {
			if(semantic.get(TAG_LOCATIONS) instanceof JSONObject){
				JSONObject location = semantic.getJSONObject(TAG_LOCATIONS);
				parseItemGenericSemantic(location, semanticModel);
			}else if(semantic.get(TAG_LOCATIONS) instanceof JSONArray){
				JSONArray locations = semantic.getJSONArray(TAG_LOCATIONS);
				parseListGenericSemantic(locations, semanticModel);
			}
		}
		if (semantic.has(TAG_ORGANIZATIONS)) {
			if(semantic.get(TAG_ORGANIZATIONS) instanceof JSONObject){
				JSONObject organization = semantic
						.getJSONObject(TAG_ORGANIZATIONS);
				parseItemGenericSemantic(organization, semanticModel);
			}else if(semantic.get(TAG_ORGANIZATIONS) instanceof JSONArray){
				JSONArray organizations = semantic.getJSONArray(TAG_ORGANIZATIONS);
				parseListGenericSemantic(organizations, semanticModel);
			}
		}
		semanticModel.applySemanticToFeed(newFeed);
	}

	/**
	 * Stops as soon as the model reports full, skipping the remaining entries of this array; a
	 * single-object value goes straight to parseItemGenericSemantic without this check.
	 */
	private void parseListGenericSemantic(JSONArray location,
			Semantic semanticModel) throws JSONException {
		int i = 0;
		while (i < location.length() && !semanticModel.isFull()) {
			JSONObject placeItem = location.getJSONObject(i);
			parseItemGenericSemantic(placeItem, semanticModel);
			i = i + 1;
		}
	}

	/**
	 * Uses display-name when non-empty, else name; an entry with neither adds no tag.
	 */
	private void parseItemGenericSemantic(JSONObject iptcItem,
			Semantic semanticModel) throws JSONException {
		String tag = null;
		if (iptcItem.has(TAG_DISPLAY_NAME)) {
			tag = iptcItem.getString(TAG_DISPLAY_NAME);
		}
		if (TextUtils.isEmpty(tag) && iptcItem.has(TAG_NAME)) {
			tag = iptcItem.getString(TAG_NAME);
		}
		if (!TextUtils.isEmpty(tag)) {
			semanticModel.addSemanticTag(tag);
		}
	}

	/**
	 * Fills the feed's linked-article list up to three entries; an entry needs sdv-key plus
	 * display-name or title, with display-name preferred when non-empty, and each one gets the
	 * fixed label set below as company name.
	 */
	private void parseSimilarDocuments(JSONArray similarDocumentsList,
			Feed newFeed) throws JSONException {
		int i = 0;
		while (i < similarDocumentsList.length()
				&& newFeed.getLinkedArticlesList().size() < 3) {
			JSONObject similarDocumentsItem = similarDocumentsList
					.getJSONObject(i);
			if ((similarDocumentsItem.has(TAG_tITLE) || similarDocumentsItem
					.has(TAG_DISPLAY_NAME))
					&& similarDocumentsItem.has(TAG_SDV_KEY)) {
				String title = null;
				if (similarDocumentsItem.has(TAG_DISPLAY_NAME)) {
					title = similarDocumentsItem.getString(TAG_DISPLAY_NAME);
				}
				if (TextUtils.isEmpty(title) && similarDocumentsItem.has(TAG_tITLE)) {
					title = similarDocumentsItem.getString(TAG_tITLE);
				}
				String idEchos = similarDocumentsItem.getString(TAG_SDV_KEY);

				// An entry with an empty title or key is skipped; it uses a loop step but no slot.
				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(idEchos)) {
					LinkedArticles newLinkedArticles = new LinkedArticles();
					newLinkedArticles
							.setCompanyName("Articles li\u00e9s");
					newLinkedArticles.setIdGartaTia(idEchos);
					newLinkedArticles.setTitle(title);
					newLinkedArticles
							.setIdFeedAssociated(newFeed.getIdGartaTia());

					newFeed.getLinkedArticlesList().add(newLinkedArticles);
				}
			}
			i = i + 1;
		}
	}

	/**
	 * CompanyName defaults to an empty string and is applied to each linked article built from
	 * RelatedArticles, which may be an object or an array.
	 */
	private void parseRelatedArticlesbyCompany(
			JSONObject relatedArticlesByCompany, Feed newFeed)
			throws JSONException {

		String companyName = "";
		if (relatedArticlesByCompany.has(TAG_COMPANY_NAME)) {
			companyName = relatedArticlesByCompany
					.getString(TAG_COMPANY_NAME);
		}
		if (relatedArticlesByCompany.has(TAG_RELATED_ARTICLES)) {
			JSONObject relatedArticle;
			if(relatedArticlesByCompany.get(TAG_RELATED_ARTICLES) instanceof JSONObject){
				relatedArticle = relatedArticlesByCompany.getJSONObject(TAG_RELATED_ARTICLES);
				parseRelatedArticle(relatedArticle, companyName ,
						newFeed);
			}else if(relatedArticlesByCompany.get(TAG_RELATED_ARTICLES) instanceof JSONArray){
				JSONArray relatedArticles = relatedArticlesByCompany.getJSONArray(TAG_RELATED_ARTICLES);
				parseRelatedArticles(relatedArticles, companyName, newFeed);
			}
			
		}
	}

	/**
	 * Shares the three-entry cap with similar documents, since both add to the same list; an entry
	 * needs a non-empty Title and IdEchos.
	 */
	private void parseRelatedArticles(JSONArray relatedArticlesList,
			String companyName, Feed newFeed) throws JSONException {
		int i = 0;
		while (i < relatedArticlesList.length()
				&& newFeed.getLinkedArticlesList().size() < 3) {
			JSONObject relatedArticleItem = relatedArticlesList
					.getJSONObject(i);
			if ((relatedArticleItem.has(TAG_TITLE))
					&& relatedArticleItem.has(TAG_ID_ECHOS)) {
				String title = relatedArticleItem.getString(TAG_TITLE);
				String idEchos = relatedArticleItem.getString(TAG_ID_ECHOS);

				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(idEchos)) {
					LinkedArticles newLinkedArticles = new LinkedArticles();
					newLinkedArticles.setCompanyName(companyName);
					newLinkedArticles.setIdGartaTia(idEchos);
					newLinkedArticles.setTitle(title);
					newLinkedArticles
							.setIdFeedAssociated(newFeed.getIdGartaTia());

					newFeed.getLinkedArticlesList().add(newLinkedArticles);
				}
			}
			i = i + 1;
		}
	}

	/**
	 * Single-object form of parseRelatedArticles: the one entry is added unless the list already
	 * holds exactly three.
	 */
	private void parseRelatedArticle(JSONObject relatedArticle,
			String companyName, Feed newFeed) throws JSONException {
		if ((newFeed.getLinkedArticlesList() == null)
				|| (newFeed.getLinkedArticlesList().size() != 3)) {
			if ((relatedArticle.has(TAG_TITLE))
					&& relatedArticle.has(TAG_ID_ECHOS)) {
				String title = relatedArticle.getString(TAG_TITLE);
				String idEchos = relatedArticle.getString(TAG_ID_ECHOS);

				if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(idEchos)) {
					LinkedArticles newLinkedArticles = new LinkedArticles();
					newLinkedArticles.setCompanyName(companyName);
					newLinkedArticles.setIdGartaTia(idEchos);
					newLinkedArticles.setTitle(title);
					newLinkedArticles
							.setIdFeedAssociated(newFeed.getIdGartaTia());

					newFeed.getLinkedArticlesList().add(newLinkedArticles);
				}
			}
		}
	}

	private void parseAuthors(JSONArray authors, Feed newFeed)
			throws JSONException {
		String formattedAuthors = "";
		int i = 0;
		while (i < authors.length()) {
			JSONObject authorItem = authors.getJSONObject(i);

			if (authorItem.has(TAG_SIGNATURE)) {
				formattedAuthors += authorItem.getString(TAG_SIGNATURE);
			}

			if (authorItem.has(TAG_TWITTER)) {
				formattedAuthors += " @" + authorItem.getString(TAG_TWITTER)
						+ " ";
			}
			i = i + 1;
		}

		if (DEBUG_MODE) {
			Log.i(TAG, "The formattedAuthors var is " + formattedAuthors);
		}
		newFeed.setAuthors(formattedAuthors);
	}
	private void parseAuthor(JSONObject authorItem, Feed newFeed)
			throws JSONException {
		
			String formattedAuthors = "";
			if (authorItem.has(TAG_SIGNATURE)) {
				formattedAuthors += authorItem.getString(TAG_SIGNATURE);
			}
			if (authorItem.has(TAG_TWITTER)) {
				formattedAuthors += " @" + authorItem.getString(TAG_TWITTER);
			}
			if (DEBUG_MODE) {
				Log.i(TAG, "The formattedAuthors var is " + formattedAuthors);
			}
			newFeed.setAuthors(formattedAuthors);
	}

	/**
	 * A new row gets an insert with full values, an existing row gets an update only when
	 * isFeedUpdated reports a difference, and an unchanged row queues nothing for the feed itself;
	 * linked articles are processed either way.
	 */
	protected void createOpeAndAddToBatch(ContentResolver resolver, Feed newFeed) {
		if (newFeed.getTypeFeed() == Feed.TypeFeed.Newspaper) {
			Log.e("'", "'" + "sdfqf");
		}
		Uri itemUri = GartaTiaJournalContract.FeedsTable
				.buildFeedsUriItem(newFeed.getIdGartaTia());
		boolean tagUpdated = false;
		boolean newItem = false;
		boolean build = false;
		ContentProviderOperation.Builder builder = null;
		if (ProviderParsingUtils.isRowExisting(itemUri,
				GartaTiaJournalContract.FeedsTable.PROJ.PROJECTION, resolver)) {
			builder = ContentProviderOperation.newUpdate(itemUri);
			tagUpdated = isFeedUpdated(itemUri, newFeed, resolver);
		} else {
			newItem = true;
			builder = ContentProviderOperation
					.newInsert(GartaTiaJournalContract.FeedsTable.CONTENT_URI);
		}
		if (newItem || tagUpdated) {
			builder.withValues(newFeed.toContentValues());
			build = true;
		}
		int sizeLinkedArticle;
		// A null list counts as zero linked articles.
		if (newFeed.getLinkedArticlesList() == null) {
			sizeLinkedArticle = 0;
		} else {
			sizeLinkedArticle = newFeed.getLinkedArticlesList().size();
		}
		// The pending count plus the linked-article count is compared with 50; with 48 pending and
		// 3 linked the sum is 51, so the pending batch is applied first and the feed operation
		// starts a new one.
		if (build) {
			// flush the pending batch first when it would exceed 50 operations
			if (50 >= mBatch
					.size() + sizeLinkedArticle) {
				ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver,
						mBatch, false, builder.build());
			} else {
				ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch,
						true);
				ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver,
						mBatch, false, builder.build());
			}
		}
		if (sizeLinkedArticle > 0) {
			createOpeAndAddToBatchForLinkedArticles(resolver, newFeed);
		}
	}

	/**
	 * Returns false when the query finds no row or the stored Feed equals the new one by
	 * Feed.equals, so only a real difference triggers an update.
	 */
	private boolean isFeedUpdated(Uri itemUri, Feed newFeed,
			ContentResolver resolver) {
		final Cursor cursor = resolver.query(itemUri,
				GartaTiaJournalContract.FeedsTable.PROJ.PROJECTION, null, null,
				null);
		try {
			if (!cursor.moveToFirst()) {
				return false;
			}
			final Feed curFeed = new Feed(cursor);
			if (curFeed.equals(newFeed)) {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

	/**
	 * Each changed or new linked article is handed to addOpeAndApplyBatch straight away, without
	 * the 50-operation check done for feeds.
	 */
	private void createOpeAndAddToBatchForLinkedArticles(
			ContentResolver resolver, Feed newFeed) {
		String idFeed = newFeed.getIdGartaTia();
		List<LinkedArticles> linkedArticleList = newFeed
				.getLinkedArticlesList();
		int i = 0;
		while (i < linkedArticleList.size()) {
			LinkedArticles newlinkedArticle = linkedArticleList.get(i);
			Uri itemUri = GartaTiaJournalContract.LinkedArticlesTable
					.buildLinkedArticlesUriItem(idFeed,
							newlinkedArticle.getIdGartaTia());
			boolean tagUpdated = false;
			boolean newItem = false;
			boolean build = false;
			ContentProviderOperation.Builder builder = null;
			if (ProviderParsingUtils
					.isRowExisting(
							itemUri,
							GartaTiaJournalContract.LinkedArticlesTable.PROJ.PROJECTION,
							resolver)) {
				builder = ContentProviderOperation.newUpdate(itemUri);
				tagUpdated = isLinkedArticleUpdated(itemUri, newlinkedArticle,
						resolver);
			} else {
				newItem = true;
				// The insert targets the item URI built from the feed id and the linked article
				// id, whereas feeds are inserted through the table's content URI.
				builder = ContentProviderOperation.newInsert(itemUri);
			}
			if (newItem || tagUpdated) {
				builder.withValues(newlinkedArticle.toContentValues());
				build = true;
			}
			if (build) {
				ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver,
						mBatch, false, builder.build());
			}
			i = i + 1;
		}
	}

	/**
	 * Same rule as isFeedUpdated, using LinkedArticles.equals against the stored row.
	 */
	private boolean isLinkedArticleUpdated(Uri itemUri,
			LinkedArticles newLinkedArticle, ContentResolver resolver) {
		final Cursor cursor = resolver
				.query(itemUri,
						GartaTiaJournalContract.LinkedArticlesTable.PROJ.PROJECTION,
						null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return false;
			}
			final LinkedArticles curLinkedArticle = new LinkedArticles(cursor);
			if (curLinkedArticle.equals(newLinkedArticle)) {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return true;
	}

}
