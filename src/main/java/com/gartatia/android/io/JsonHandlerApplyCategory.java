/*
 * Reads a JSON object whose "Rubrique" key holds an array of categories and stores each entry in
 * the provider's category table. parseItem passes the array to parseListCategory, which builds a
 * Category per element and hands it to createCategoryAndAddToBatch. That method chooses an insert
 * for unknown ids or an update for known ones, and queues the operation on the shared mBatch.
 * Known rows are rewritten only when the stored row differs from the parsed one.
 */
package com.gartatia.android.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.cyvivik.feedget.parsing.io.JsonHandlerApply;
import com.cyvivik.feedget.parsing.io.ProviderParsingUtils;
import com.gartatia.android.models.Category;
import com.gartatia.android.providers.GartaTiaJournalContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandlerApplyCategory extends JsonHandlerApply {

	public JsonHandlerApplyCategory() {
		// Binds this handler to the provider authority string passed to the superclass.
		super("com.gartatia.android.provider");
	}

	protected static final String TAG_CATEGORY = "Rubrique";
	protected static final String TAG_ID = "Id";
	protected static final String TAG_LABEL = "Label";
	protected static final String TAG_TITRE_PARAM = "titreParam";
	protected static final String TAG_STATUS = "Status";
	protected static final String TAG_XITI_ID = "xiti-id";


	@Override
	public boolean parseList(final JSONArray elements,
			final ContentResolver resolver) throws JSONException {
		// Top-level arrays are not handled here; only parseItem stores anything.
		return false;
	}

	@Override
	public boolean parseItem(final JSONObject elements,
			final ContentResolver resolver) throws JSONException {
		// we get a list of categories
		if (elements.has(TAG_CATEGORY)) {
			final JSONArray array = elements.getJSONArray(TAG_CATEGORY);
			parseListCategory(array, resolver);
		}

		// Returns true even without the "Rubrique" key, so an object with no categories counts as
		// parsed with nothing written.
		return true;
	}


	private void parseListCategory(final JSONArray jsArray,
			final ContentResolver resolver) throws JSONException {

		Category category;

		// for each category, add or update information in categoryTable
		for (int i = 0; i < jsArray.length(); i++) {
			category = createCategoryObject(jsArray.getJSONObject(i));

			createCategoryAndAddToBatch(resolver, category);
		}

		// Applies whatever operations are still pending in mBatch once every element has been
		// queued.
		ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch, true);
	}

	protected Category createCategoryObject(final JSONObject jsObj) {
		// optString yields an empty string for a missing key, so absent fields become empty values
		// instead of throwing.
		return new Category(jsObj.optString(TAG_ID), jsObj.optString(TAG_LABEL), jsObj.optString(TAG_TITRE_PARAM), jsObj.optString(TAG_STATUS), jsObj.optString(TAG_XITI_ID));
	}
	
	protected void createCategoryAndAddToBatch(
			final ContentResolver resolver, final Category category) {

		final Uri categoryUri = GartaTiaJournalContract.CategoryTable.buildCategoryUriItem(category
				.getId());

		final ContentProviderOperation.Builder builder;

		// An existing, unchanged row leaves both flags false, so no operation is built and nothing
		// is written for it.
		boolean add = false;
		boolean isUpdated = false;

		// does the category already exists?
		if (ProviderParsingUtils.isRowExisting(categoryUri,
				GartaTiaJournalContract.CategoryTable.PROJ.PROJECTION, resolver)) {
			// update only if the rows have already existed
			// otherwise add first and then allows the update when the row has
			// been recorded
			builder = ContentProviderOperation.newUpdate(categoryUri);
			// Reading the stored row first means an identical category costs no write.
			isUpdated = isCategoryUpdated(categoryUri, category, resolver);
		} else {
			add = true;
			// otherwise, we add the row
			builder = ContentProviderOperation
					.newInsert(GartaTiaJournalContract.CategoryTable.CONTENT_URI);
		}

		// add if it's a new category or if the category has been updated
		if (add || isUpdated) {
			builder.withValues(category.toContentValues());

			// now add the builder to the batch
			if (50 <= mBatch.size()) {
				ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver,
						mBatch, false, builder.build());
			} else {
				ProviderParsingUtils.applyBatch(mAuthority, resolver, mBatch,
						true);
				ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver,
						mBatch, false, builder.build());
			}

		}

	}


	private boolean isCategoryUpdated(final Uri categoryUri,
			final Category mCategory, ContentResolver resolver) {

		final Cursor query = resolver.query(categoryUri,
				GartaTiaJournalContract.CategoryTable.PROJ.PROJECTION, null, null, null);

		boolean isDiff = false;

		try {
			if (query.moveToFirst()) {
				// Builds a Category from the cursor's current row. If no row is found, isDiff
				// stays false and no update is queued.
				final Category curCategory = new Category(query);

				isDiff = !curCategory.equals(mCategory);
			}

		} finally {
			if (query != null) {
				query.close();
			}
		}

		return isDiff;
	}


}
