/*
 * Parses one page of an XML search-result response with a SAX parser and turns each Document
 * element into a SearchNews row inserted through the content resolver. parse stores the resolver
 * and hands the stream to the parser, which then calls startDocument, startElement, characters and
 * endElement on this object. Text is gathered in one shared StringBuilder that each start tag
 * clears, and endElement copies it into the SearchNews being built or into the Page and
 * TotalResults fields. Inserts are queued in the inherited batch, and the first page also queues a
 * delete of earlier search rows before any insert.
 */
package com.gartatia.android.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.parsing.io.ProviderParsingUtils;
import com.cyvivik.feedget.parsing.io.XmlHandlerApply;
import com.gartatia.android.models.SearchNews;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.utils.DateUtilsGartaTia;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlHandlersApplySearchNews extends XmlHandlerApply {

	protected static final String TAG = XmlHandlerApply.class.getSimpleName();

	/**
	 * Positions assume that every earlier page held exactly this many Documents.
	 */
	private static final int NUMBER_ARTICLE_PER_PAGE = 15;

	private static final String TAG_DOCUMENTS = "Document";
	private static final String TAG_REFERENCE = "Reference";
	private static final String TAG_DATE = "Date";
	private static final String TAG_HEADLINE = "Headline";
	private static final String TAG_HEAD = "Head";
	private static final String TAG_SOURCE = "Source";
	private static final String TAG_WORDS = "Words";
	private static final String TAG_SEGMENT = "Segment";
	private static final String TAG_PAGE = "Page";
	private static final String TAG_TOTAL_RESULT = "TotalResults";

	private ContentResolver mResolver;
	private SearchNews mSearchNews;
	/**
	 * Raw text of the Page and TotalResults elements, kept as strings and null until those
	 * elements have ended.
	 */
	private String mPageNumber;
	private String mTotalResult;
	private final String mQuery;
	/**
	 * One-based page index given by the caller.
	 */
	private final int mPage;
	//to compute the articles' position in whole search result
	private int mInitialPosition;

	private StringBuilder mStringBuilder;

	public XmlHandlersApplySearchNews(String query, int page) {
		super("com.gartatia.android.provider");
		mQuery = query;
		mPage = page;
	}

	@Override
	public boolean parse(InputStream is, ContentResolver resolver) throws Exception {
		// Must be set before parsing starts, because startDocument and endDocument both use it.
		mResolver = resolver;
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// Stops the parser from resolving external entities declared in the response.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser may not support these features
			if(DEBUG_MODE)
				Log.e(TAG, e.getMessage());
		}
		final SAXParser parser = factory.newSAXParser();
		parser.parse(is, this);
		// Returns false whatever the response contains.
		return false;
	}
	
	/**
	 * Reports the total only when the parsed response says it is page "1", and null for other
	 * pages; mPageNumber is filled only once a Page element ends, so call this after parse.
	 */
	public String getResultsCount() {
		if (mPageNumber.equals("1")) {
			return mTotalResult;
		}
		return null;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.mStringBuilder = new StringBuilder();
		// The first position of this page is (page - 1) × 15. For example, page 2 numbers its Documents
		// 15, 16, 17 and so on.
		this.mInitialPosition = (this.mPage - 1) * NUMBER_ARTICLE_PER_PAGE;
		// Only the first page clears the table, so rows from later pages are added to those
		// already stored for the query.
		if(mPage == 1) {
			cleanFeedTable(mResolver);	
		}
	}
	
	private void cleanFeedTable(ContentResolver resolver) {
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(GartaTiaJournalContract.SearchNewsTable.CONTENT_URI);
		// The delete goes into the shared batch ahead of every insert for this page.
		ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, resolver, mBatch, false, builder.build());
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Applies the operations still queued in mBatch once the whole document has been read.
		ProviderParsingUtils.applyBatch(mAuthority, mResolver, mBatch, true);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		/*
		 * Each start element is consider as new content detected but once it
		 * ended, the StringBuilder must be cleared.
		 */
		mStringBuilder.setLength(0);

		if (TAG_DOCUMENTS.equalsIgnoreCase(qName)) {
			this.mSearchNews = new SearchNews();
			// Post-increment gives this Document the current value and then advances it, so page 3
			// yields 30, 31, 32 and so on.
			this.mSearchNews.setPosition(mInitialPosition ++);
			this.mSearchNews.setQuery(mQuery);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);

		// Child fields are recorded only while inside a Document, but Page and TotalResults below
		// are read at any depth.
		if (this.mSearchNews != null) {
			if (TAG_DOCUMENTS.equalsIgnoreCase(qName)) {
				checkAndAddSearchNews(this.mSearchNews);
				Log.i(TAG, "TAG_DOCUMENTS");
				// Clearing the item makes any Reference or Headline found outside a Document be
				// ignored.
				this.mSearchNews = null;
			} else if (TAG_REFERENCE.equalsIgnoreCase(qName)) {
				this.mSearchNews.setIdGartaTia(mStringBuilder.toString());
			} else if (TAG_DATE.equalsIgnoreCase(qName)) {
				final String date = mStringBuilder.toString();
				if (!TextUtils.isEmpty(date)) {
					// An empty Date leaves the date unset instead of parsing blank text with the
					// yyyy-MM-dd pattern.
					this.mSearchNews.setDate(DateUtilsGartaTia.formatInMillis("yyyy-MM-dd", date));
				}
			} else if (TAG_HEADLINE.equalsIgnoreCase(qName)) {
				this.mSearchNews.setTitle(mStringBuilder.toString().replace("\n", " "));
			} else if (TAG_HEAD.equalsIgnoreCase(qName)) {
				this.mSearchNews.setHeader(mStringBuilder.toString().replace("\n", " "));
			} else if (TAG_SOURCE.equalsIgnoreCase(qName)) {
				this.mSearchNews.setSource(mStringBuilder.toString().replace("\n", " "));
			} else if (TAG_WORDS.equalsIgnoreCase(qName)) {
				// Empty or non-numeric Words text falls back to a size of 0.
				int size = 0;
				try {
					size = Integer.valueOf(mStringBuilder.toString());
				} catch (NumberFormatException e) {
					if(DEBUG_MODE)
						Log.e(TAG, e.getMessage());
				}
				this.mSearchNews.setSize(size);
			} else if (TAG_SEGMENT.equalsIgnoreCase(qName)) {
				// For example, "sport_national" becomes "Sport national"; empty text stays empty
				// because only non-empty text is capitalised.
				String category = mStringBuilder.toString().replace('_', ' ');
				if (category.length() > 0) {
					category = category.substring(0, 1).toUpperCase(Locale.FRENCH) + category.substring(1);
				}
				this.mSearchNews.setCategory(category);
			} 
		}

		if (TAG_PAGE.equalsIgnoreCase(qName)) {
			this.mPageNumber = mStringBuilder.toString();
		} else if (TAG_TOTAL_RESULT.equalsIgnoreCase(qName)) {
			this.mTotalResult = mStringBuilder.toString();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one element's text across several calls, so chunks are appended rather
		// than assigned.
		this.mStringBuilder.append(ch, start, length);
	}

	/**
	 * Builds an insert from the item's content values against the search-list URI and queues it in
	 * the shared batch.
	 */
	private void checkAndAddSearchNews(SearchNews searchNews) {
		final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(GartaTiaJournalContract.SearchNewsTable.buildSearchNewsUriList());
		builder.withValues(searchNews.toContentValues());
		ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, mResolver, mBatch, false, builder.build());
	}
	
}
