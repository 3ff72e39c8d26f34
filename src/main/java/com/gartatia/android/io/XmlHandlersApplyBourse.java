package com.gartatia.android.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Log;

import com.cyvivik.feedget.parsing.io.ProviderParsingUtils;
import com.cyvivik.feedget.parsing.io.XmlHandlerApply;
import com.gartatia.android.models.Bourse;
import com.gartatia.android.providers.GartaTiaJournalContract;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parses the market quotes answer into bourse rows: one Quote element per quote, holding Name,
 * LastPrice, Variation (in %), DayMin, DayMax (decimals with a dot) and Date
 * (yyyy-MM-ddTHH:mm:ss), wherever it sits in the SOAP envelope.
 */
public class XmlHandlersApplyBourse extends XmlHandlerApply {

	protected static final String TAG = XmlHandlersApplyBourse.class.getSimpleName();

	private static final String TAG_VALUE = "Quote";
	private static final String TAG_VALUE_NAME = "Name";
	private static final String TAG_LAST_PRICE = "LastPrice";
	private static final String TAG_VARIATION = "Variation";
	private static final String TAG_MIN_DAY = "DayMin";
	private static final String TAG_MAX_DAY = "DayMax";
	private static final String TAG_DATE = "Date";
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private ContentResolver mResolver;
	private Bourse mBourse;
	private StringBuilder mStringBuilder;

	public XmlHandlersApplyBourse() {
		super("com.gartatia.android.provider");
	}

	@Override
	public boolean parse(InputStream is, ContentResolver resolver) throws Exception {
		mResolver = resolver;
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser may not support these features
			if(DEBUG_MODE)
				Log.e(TAG, e.getMessage());
		}
		final SAXParser parser = factory.newSAXParser();
		parser.parse(is, this);
		return true;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.mStringBuilder = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Quotes are applied only once the whole answer has parsed. The unique value name
		// replaces a quote already stored.
		ProviderParsingUtils.applyBatch(mAuthority, mResolver, mBatch, true);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		mStringBuilder.setLength(0);

		if (TAG_VALUE.equalsIgnoreCase(name(localName, qName))) {
			this.mBourse = new Bourse();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		final String name = name(localName, qName);

		if (this.mBourse != null) {
			final String text = mStringBuilder.toString().trim();
			// A number or date that does not parse throws, and the whole answer is rejected.
			if (TAG_VALUE.equalsIgnoreCase(name)) {
				final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(GartaTiaJournalContract.BourseTable.CONTENT_URI);
				builder.withValues(mBourse.toContentValues());
				ProviderParsingUtils.addOpeAndApplyBatch(mAuthority, mResolver, mBatch, false, builder.build());
				this.mBourse = null;
			} else if (TAG_VALUE_NAME.equalsIgnoreCase(name)) {
				this.mBourse.setValueName(text);
			} else if (TAG_LAST_PRICE.equalsIgnoreCase(name)) {
				this.mBourse.setLastPrice(Float.parseFloat(text));
			} else if (TAG_VARIATION.equalsIgnoreCase(name)) {
				this.mBourse.setVariation(Float.parseFloat(text));
			} else if (TAG_MIN_DAY.equalsIgnoreCase(name)) {
				this.mBourse.setMinDay(Float.parseFloat(text));
			} else if (TAG_MAX_DAY.equalsIgnoreCase(name)) {
				this.mBourse.setMaxDay(Float.parseFloat(text));
			} else if (TAG_DATE.equalsIgnoreCase(name)) {
				try {
					this.mBourse.setDateInMillis(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text).getTime());
				} catch (ParseException e) {
					throw new SAXException(e);
				}
			}
		}
	}

	/**
	 * A namespace-aware parser (Android's) gives the local name and may leave the qualified one
	 * empty.
	 */
	private static String name(String localName, String qName) {
		return TextUtils.isEmpty(localName) ? qName : localName;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		this.mStringBuilder.append(ch, start, length);
	}
}
