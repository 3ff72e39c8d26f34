/*
 * Shows one article, picked by its position in a shared cursor of articles, as a scrollable page:
 * an image, metadata, an HTML body rendered in a WebView, share and font-size controls, an ad
 * banner, and linked articles loaded through a loader unique to each position. The hosting
 * activity supplies the read-permission check and navigation through ArticleFragmentListener.
 * onCreateView runs bindView, setData and setupAds before the paywall decision, because that
 * decision needs the views and the read flag that setData takes from the cursor. One of two
 * paywall layouts can cover the body, chosen by a stored read limit; unlocking comes from a
 * PaywallTask callback or a ShowPaywallViewEvent. Opening an unlocked article the first time flags
 * it read in the content provider and counts it in shared preferences, while static fields make
 * the first-article analytics tag fire once across all instances.
 */
package com.gartatia.android.ui.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.atinternet.tag.ATParams;
import com.dd.processbutton.iml.ActionProcessButton;
import com.gartatia.android.AdsEngine;
import com.gartatia.android.R;
import com.gartatia.android.XitiConfig;
import com.gartatia.android.providers.GartaTiaJournalContract;
import com.gartatia.android.tasks.PaywallTask;
import com.gartatia.android.ui.activities.ArticlesActivity;
import com.gartatia.android.ui.activities.WebViewActivity;
import com.gartatia.android.ui.views.events.AccountClickEvent;
import com.gartatia.android.ui.views.events.ShowPaywallViewEvent;
import com.gartatia.android.utils.DateUtilsGartaTia;
import com.smartadserver.android.library.SASBannerView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the loader callbacks for its linked-articles list and PaywallTaskListener, whose
 * showArticle override unlocks the page when the task calls it.
 */
public class ArticleFragment extends GenericFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, PaywallTask.PaywallTaskListener {

	// ------------------------------------------------------------------------
	/**
	 * Interface permettant aux activités associées d'interagir avec le fragment
	 * de façon générique.
	 */
	public interface ArticleFragmentListener {
		/**
		 * Retourne un booléen indiquant si l'utilisateur a le droit de lire
		 * l'article
		 * 
		 * @return un booléen indiquant si l'utilisateur a le droit de lire
		 *         l'article
		 */
		boolean canReadArticle();

		/**
		 * Ouvre la recherche associée à la sémantique demandée
		 * 
		 * @param semantic
		 *            la sémantique à rechercher
		 */
		void openSearchView(String semantic);

		/**
		 * Ouvre l'article lié associé à l'id passé en paramètres
		 * 
		 * @param linkedArticleId
		 *            l'id de l'article lié à ouvrir
		 */
		void openWebView(String linkedArticleId);

		/**
		 * Redirige l'utilisateur avec le type de navigation demandé
		 * 
		 * @param eventType
		 *            le type de navigation demandé
		 */
		void redirectUserWithEvent(AccountClickEvent.EventType eventType);
	}

	// ------------------------------------------------------------------------
	/**
	 * Le Tag servant à identifier le Fragment dans les logs et son FragmentId
	 */
	public static final String TAG = ArticleFragment.class.getSimpleName();

	// ------------------------------------------------------------------------
	private static final int LOADER_ID_LINKED_ARTICLES_LIST = 1402050576;

	// ------------------------------------------------------------------------

	private static final String EXTRA_CURSOR_POSITION = "com.gartatia.android.ui.fragments.ArticleFragment.EXTRA_CURSOR_POSITION";

	// ------------------------------------------------------------------------

	private static final int FONT_SIZE_RANGE_MIN = 80;

	/**
	 * Text zoom bounds in percent; starting from a WebView's default zoom of 100 and moving in
	 * steps of 10, the reachable values are 80, 90, 100, 110 and 120.
	 */
	private static final int FONT_SIZE_RANGE_MAX = 120;

	private static final int FONT_SIZE_STEP_PERCENT = 10;

	/**
	 * Position of the article opened first, static so every instance compares against the same
	 * value; the instance whose mCursorPosition equals it sends the first page tag and may mark
	 * itself read in onCreateView.
	 */
	public static int mFirstPosition = 0;

	private static final int FONT_SIZE_STEPS = 2;

	/**
	 * Index of this fragment's article in mCursor, read from the arguments in onCreate; it also
	 * offsets the loader id so each page gets its own loader.
	 */
	private int mCursorPosition;

	private Resources mResources;

	private WebView mContent;

	private TextView mAuthor;

	private TextView mTitle;

	private TextView mArticleHeader;

	private ImageView mMedia;

	private ProgressBar mProgressBar;

	private TextView mDate;

	private TextView mCategory;

	private TextView mFontSizeLess;

	private TextView mFontSizeMore;

	private TextView mShares;

	private TextView mMail;

	private TextView mPrevious;

	private TextView mNext;

	private SASBannerView mBannerView;

	private ArticleFragmentListener fragmentListener;

	private LinearLayout mShareLayout;

	private LinearLayout mLinkedArticleContainer;

	private TextView mLinkedArticleContainerTitle;

	private String mIdArticle;

	private String mTitleParam;

	private String mXitiId;

	/**
	 * WebView settings, kept so the font buttons can change text zoom and setData can enable
	 * JavaScript.
	 */
	private WebSettings mContentSettings;

	/**
	 * Paywall read flag taken from the cursor: 0 means the paywall may still show and
	 * markArticleAsRead may run, 1 means already read; onCreateView also leaves the page open for
	 * any other value.
	 */
	private int isAlreadyRead;

	private TextView mSemanticTitle;

	private TextView mSemanticValue;

	private ScrollView mPaywall1Layout;

	private EditText mNameTV;

	private EditText mLastNameTV;

	private EditText mMailTV;

	private Button mUnlockPaywallBtn;

	private TextView mPaywall1AlreadySubscribed;

	private ScrollView mPaywall2Layout;

	private ScrollView mScrollViewArticle;

	private String mHeader;

	/**
	 * True when the cursor row has a non-empty image URL; used to restore the image's visibility
	 * after a paywall is hidden.
	 */
	private boolean mHasMedia;

	/**
	 * HTML mail body built in setData; the mail button converts it to styled text with
	 * Html.fromHtml.
	 */
	private String mMailBodyHtml;

	/**
	 * Static, so once any instance has sent the first-article page tag in onStart no other
	 * instance sends it again, and onCreateView stops sending the first-item paywall tag and stops
	 * the early markArticleAsRead.
	 */
	public static boolean mIsXitiTagSentForFirstItem = false;
	
	/**
	 * Shared cursor of articles, held only through setCursor; only the position goes into the
	 * argument bundle.
	 */
	private Cursor mCursor;

	private String mTitleArticle;

	// ------------------------------------------------------------------------
	public static void setFirstPositionSelected(int pos) {
		// Read by onCreateView and onStart, so a new value only affects instances that reach those
		// steps afterwards.
		mFirstPosition = pos;
	}

	/**
	 * Fabrique pour obtenir une instance de ArticleFragment affichant l'article
	 * indiqué par le paramètre position dans le curseur passé en paramètre
	 * 
	 * @param cursor
	 *            le curseur à afficher
	 * @param position
	 *            la position de l'article dans le curseur passé
	 * @return une instance de ArticleFragment affichant l'article indiqué par
	 *         le paramètre position dans le curseur passé en paramètre
	 */
	public static ArticleFragment newInstance(Cursor cursor, int position) {
		// Instantiate a new fragment
		ArticleFragment fragment = new ArticleFragment();

		// Create a new Bundle and add arguments to preserve state
		final Bundle args = new Bundle();
		// The cursor is kept as a field because a Cursor cannot be put in a Bundle; only the
		// position is stored in the arguments.
		fragment.setCursor(cursor);
		// Set the position
		args.putInt(EXTRA_CURSOR_POSITION, position);

		// Set the arguments
		fragment.setArguments(args);

		// Return the Fragment
		return fragment;
	}

	// ------------------------------------------------------------------------
	// LoaderManager
	// ------------------------------------------------------------------------
	/**
	 * Retourne la clé identifiant le Loader permettant de charger le cursor
	 * contenant les articles liés à l'article courant. Ceci afin que chaque
	 * ArticleFragment ait son Loader unique, et que les médias nécessitant le
	 * chargement d'un Loader puissent être chargés indépendamment.
	 * 
	 * @return la clé identifiant le loader lié à l'objet courant.
	 */
	private int getLoaderId() {
		// Example: position 3 gives 1402050579; the loader callbacks subtract mCursorPosition to
		// get back the base constant for their switch.
		return LOADER_ID_LINKED_ARTICLES_LIST + mCursorPosition;
	}

	/**
	 * Défini le curseur contenant les articles devant être affiché dans le
	 * fragment
	 * 
	 * @param cursor
	 *            le curseur à définir
	 */
	public void setCursor(Cursor cursor) {
		this.mCursor = cursor;

		if (mCursor != null) {
			// Takes column 1 of the first row as the article id, so mIdArticle is set even before
			// setData, which later replaces it with the id at mCursorPosition. The cursor is
			// expected to hold at least one row here.
			mCursor.moveToFirst();
			this.mIdArticle = mCursor.getString(1);
		}
	}

	// ------------------------------------------------------------------------
	// Fragment
	// ------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Récupère la position dans le cursor de l'article à afficher
		this.mCursorPosition = getArguments().getInt(EXTRA_CURSOR_POSITION);

		// Bundle.getInt yields 0 when the key is absent, so only an explicit negative position
		// reaches this exception.
		if (this.mCursorPosition < 0) {
			throw new IllegalArgumentException(
					"The Param position is mandatory to display an article.");
		}

		// on appelle l'activité et on fait un cast pour s'assourer que l'on a
		// bien implémenté l'interface permettant de communiquer avec
		this.fragmentListener = (ArticleFragmentListener) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the FragmentManager adds the returned view to the
		// container itself.
		View fragmentView = inflater.inflate(R.layout.fragment_article,
				container, false);
		// Resources are kept for the mail subject and follow-button strings built later.
		this.mResources = getResources();
		// initializing view of the container
		bindView(fragmentView);

		// Set data
		setData();

		// Chargement de la bannière
		setupAds();


		// Affiche le paywall
		if (this.fragmentListener != null) {
			// Only the first-selected article, before its tag has been sent, asks showPaywallView
			// to send the paywall tag; other pages get it later through onShowPaywallEvent.
			// Example: an unread article with no reading right (flag 0) shows the paywall; with
			// the right, or with flag 1, it stays open.
			boolean userHasDroit = this.fragmentListener.canReadArticle();

			if (!userHasDroit && this.isAlreadyRead != 1) {
				// Within this branch the flag is not 1; only 0 shows the paywall, and any other
				// value leaves the article open.
				if (!userHasDroit && this.isAlreadyRead == 0) {
					showPaywallView(true,
							(!mIsXitiTagSentForFirstItem && mFirstPosition == this.mCursorPosition)
									? true : false);
				} else {
					showPaywallView(false, false);
				}
			} else {
				showPaywallView(false, false);
				// A readable first-selected article counts as read right away; other pages are
				// marked when their ShowPaywallViewEvent arrives or the paywall task unlocks them.
				if (!mIsXitiTagSentForFirstItem && mFirstPosition == this.mCursorPosition) {
					markArticleAsRead();
				}
			}
		}

		return fragmentView;
	}



	private void setupAds() {
		// Fills the banner found by bindView, so this must run after bindView.
		AdsEngine.loadAd(this.mBannerView, getResources());
	}

	/**
	 * Initializing the view of the container
	 */
	private void bindView(View v) {
		// All ids are looked up in the fragment_article layout inflated in onCreateView.
		this.mMedia = (ImageView) v.findViewById(R.id.article_picture);
		this.mProgressBar = (ProgressBar) v
				.findViewById(R.id.progress_circular);
		this.mCategory = (TextView) v.findViewById(R.id.article_category);
		this.mDate = (TextView) v.findViewById(R.id.article_date);
		this.mAuthor = (TextView) v.findViewById(R.id.article_author);
		this.mTitle = (TextView) v.findViewById(R.id.article_title);
		this.mArticleHeader = (TextView) v.findViewById(R.id.article_header);
		this.mContent = (WebView) v.findViewById(R.id.article_content);
		this.mLinkedArticleContainer = (LinearLayout) v
				.findViewById(R.id.article_linked_container);
		this.mLinkedArticleContainerTitle = (TextView) v
				.findViewById(R.id.article_linked_container_title);
		this.mShareLayout = (LinearLayout) v.findViewById(R.id.article_shares);
		this.mPrevious = (TextView) v.findViewById(R.id.article_goto_previous);
		this.mNext = (TextView) v.findViewById(R.id.article_goto_next);
		this.mFontSizeMore = (TextView) v
				.findViewById(R.id.article_shares_font_size_more);
		this.mFontSizeLess = (TextView) v
				.findViewById(R.id.article_shares_font_size_less);
		this.mShares = (TextView) v.findViewById(R.id.article_shares_share);
		this.mMail = (TextView) v.findViewById(R.id.article_shares_mail);
		this.mContentSettings = this.mContent.getSettings();
		this.mBannerView = (SASBannerView) v.findViewById(R.id.banner);
		this.mSemanticTitle = (TextView) v
				.findViewById(R.id.article_semantic_title);
		this.mSemanticValue = (TextView) v
				.findViewById(R.id.article_semantic_value);
		this.mPaywall1Layout = (ScrollView) v
				.findViewById(R.id.paywall1_layout);
		this.mPaywall2Layout = (ScrollView) v
				.findViewById(R.id.paywall2_layout);
		this.mScrollViewArticle = (ScrollView) v
				.findViewById(R.id.article_scrollview);
		this.mNameTV = (EditText) v.findViewById(R.id.paywall1_form_name);
		this.mLastNameTV = (EditText) v
				.findViewById(R.id.paywall1_form_lastname);
		this.mMailTV = (EditText) v.findViewById(R.id.paywall1_form_email);
		// The unlock button is an ActionProcessButton; ENDLESS mode makes setProgress show an
		// ongoing animation while the PaywallTask runs.
		this.mUnlockPaywallBtn = (Button) v
				.findViewById(R.id.paywall1_form_button);
		((ActionProcessButton) this.mUnlockPaywallBtn)
				.setMode(ActionProcessButton.Mode.ENDLESS);
		Button payWallSubscribeBtn = (Button) v
				.findViewById(R.id.paywall2_continue);
		TextView payWall1Subscribe = (TextView) v
				.findViewById(R.id.paywall1_subscribe);
		// The paywall titles set next come from HTML string resources, converted with
		// Html.fromHtml so their markup renders as styled text.
		this.mPaywall1AlreadySubscribed = (TextView) v
				.findViewById(R.id.paywall1_already_subscribe);

		((TextView) v.findViewById(R.id.paywall1_title)).setText(Html
				.fromHtml(getString(R.string.signin_title_limitation)));

		((TextView) v.findViewById(R.id.paywall1_title2)).setText(Html
				.fromHtml(getString(R.string.signin_paywall_message)));

		((TextView) v.findViewById(R.id.paywall2_title)).setText(Html
				.fromHtml(getString(R.string.sub_title_limitation)));

		((TextView) v.findViewById(R.id.paywall2_title3)).setText(Html
				.fromHtml(getString(R.string.sub_message_paywall)));

		// font_size setting
		this.mContentSettings = mContent.getSettings();

		// désactivé le scroll dans les webviews
		mContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes move gestures so the WebView itself does not scroll;
				// taps and other actions still reach it, which keeps its links clickable.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});

		/*
		 * OnClickListener listener
		 */
		this.mPrevious.setOnClickListener(new View.OnClickListener() {
			// These buttons cast the activity to ArticlesActivity, a narrower type than
			// ArticleFragmentListener, so they need that host.
			@Override
			public void onClick(View v) {
				((ArticlesActivity) getActivity()).previousItem();
			}
		});

		this.mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ArticlesActivity) getActivity()).nextItem();
			}
		});

		this.mFontSizeMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: zoom 110 becomes 120, which is allowed; at 120 the next sum, 130,
				// exceeds the maximum and nothing changes.
				if (mContentSettings.getTextZoom() + FONT_SIZE_STEP_PERCENT <= FONT_SIZE_RANGE_MAX)
					mContentSettings.setTextZoom(mContentSettings.getTextZoom()
							+ FONT_SIZE_STEP_PERCENT);

			}
		});

		this.mFontSizeLess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirror of the increase: 90 drops to 80, but at 80 the result, 70, falls below
				// the minimum and is ignored.
				if (mContentSettings.getTextZoom() - FONT_SIZE_STEP_PERCENT >= FONT_SIZE_RANGE_MIN)
					mContentSettings.setTextZoom(mContentSettings
							.getTextZoom() - FONT_SIZE_STEP_PERCENT);
			}
		});

		this.mShares.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plain-text share of the title, a separator and the article's web address, built
				// from mIdArticle with a tracking suffix; a chooser lets the user pick the app.
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								mTitle.getText().toString()
										+ " - http://www.gartatia.fr/"
										+ mIdArticle + ".htm#xtor=CS1-6");
				startActivity(Intent.createChooser(sharingIntent,
						getResources().getString(R.string.shares_chooser_title)));
			}
		});

		this.mMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mail share: the subject is a formatted string resource holding the title, and
				// the body is mMailBodyHtml converted to styled text.
				Intent sharingMailIntent = new Intent(Intent.ACTION_SENDTO);
				sharingMailIntent.setType("text/html");
				sharingMailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
				sharingMailIntent.putExtra(Intent.EXTRA_SUBJECT, mResources
						.getString(R.string.shares_mail_title,
								mTitle.getText().toString()));
				sharingMailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mMailBodyHtml));
				startActivity(Intent.createChooser(sharingMailIntent,
						getResources().getString(R.string.shares_chooser_title)));
			}
		});

		this.mUnlockPaywallBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkForm runs first, so the click tag and the network task happen only when the
				// fields are valid; otherwise the fields show their errors.
				if (checkForm()) {
					XitiConfig.xitiClick("36", "J_en_profite_popin1",
							ATParams.clicType.action);
					// The task gets this fragment as its listener, so showArticle is its route
					// back to unlock the page.
					PaywallTask paywallTask = new PaywallTask(
							getActivity(),
							mNameTV.getText().toString(),
							mLastNameTV.getText().toString(),
							mMailTV.getText().toString(),
							ArticleFragment.this);
					((ActionProcessButton) mUnlockPaywallBtn).setProgress(50);
					// Progress is set to 50 before execute so the button shows activity during the
					// request; showSubscribePaywall resets it to 0.
					paywallTask.execute();
				}
			}

		});

		// Both subscribe buttons send different click labels but the same SUBSCRIBE redirect; they
		// do nothing once onDestroy has cleared the listener.
		payWallSubscribeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ArticleFragment.this.fragmentListener != null) {
					XitiConfig.xitiClick("36", "Continuer_popin2",
							ATParams.clicType.action);
					ArticleFragment.this.fragmentListener
							.redirectUserWithEvent(AccountClickEvent.EventType.SUBSCRIBE);
				}
			}
		});

		payWall1Subscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ArticleFragment.this.fragmentListener != null) {
					XitiConfig.xitiClick("36", "Abonnez_vous_popin1",
							ATParams.clicType.action);
					ArticleFragment.this.fragmentListener
							.redirectUserWithEvent(AccountClickEvent.EventType.SUBSCRIBE);
				}
			}
		});

		// The already-subscribed link redirects with LOGIN instead of SUBSCRIBE.
		this.mPaywall1AlreadySubscribed
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ArticleFragment.this.fragmentListener != null) {
							XitiConfig.xitiClick("36", "Deja_abonne_popin1",
									ATParams.clicType.action);
							ArticleFragment.this.fragmentListener
									.redirectUserWithEvent(AccountClickEvent.EventType.LOGIN);
						}
					}
				});
	}

	/**
	 * Set data using a newsCursor and set all the view with data
	 */
	@SuppressLint("NewApi")
	private void setData() {
		// Without a cursor the views keep their layout defaults and no loader starts.
		if (this.mCursor != null) {
			// The row is selected before the count check, and every column read below uses this
			// row.
			this.mCursor.moveToPosition(this.mCursorPosition);
			if (this.mCursor.getCount() > 0) {
				// Uses mCursor's count, so it runs only inside the non-empty check.
				managePreviousNextButton();

				// Indicateur utilisé par le module de paywall
				this.isAlreadyRead = this.mCursor.getInt(17);

				// Idarticle
				this.mIdArticle = this.mCursor.getString(1);
				// Column 10 holds the image URL; a null or empty value hides the image and spinner
				// instead of loading one.
				final String urlMedia = this.mCursor.getString(10);
				this.mHasMedia = urlMedia != null && !urlMedia.isEmpty();

				// load media given the height of the container

				this.mProgressBar.setVisibility(View.VISIBLE);

				// The spinner shown above stays visible until Picasso's callback hides it, on
				// success or on error.
				if (urlMedia != null && !urlMedia.isEmpty()) {
					// image
					final int targetHeight = getResources().getDimensionPixelSize(
							R.dimen.article_detail_image_height);
					Picasso.with(getActivity())
							.load(urlMedia)
							.error(R.drawable.default_loading_image)
							.transform(new Transformation() {

								@Override
								public Bitmap transform(Bitmap source) {
									// Scales to the fixed height while keeping the aspect ratio.
									// Example: a target of 300 px and a 600x400 source give a
									// ratio of 0.75 and a 450x300 result.
									float ratio = (float) targetHeight
											/ source.getHeight();
									int targetWidth = Math.round(source
											.getWidth() * ratio);

									Bitmap result = Bitmap.createScaledBitmap(
											source, targetWidth, targetHeight,
											true);

									// Picasso expects a transformation that returns a new bitmap
									// to recycle its source; the check keeps the returned bitmap
									// from being recycled when no scaling copy was made.
									if (result != source) {
										source.recycle();
									}

									return result;
								}

								@Override
								public String key() {
									// The key includes the height so cached results for different
									// target heights are kept apart.
									return "scaleRespectRatio" + targetHeight;
								}
							}).into(this.mMedia, new Callback() {

								@Override
								public void onSuccess() {
									// A loaded image fills the frame with CENTER_CROP; the error
									// drawable is kept whole with CENTER_INSIDE.
									mMedia.setScaleType(ImageView.ScaleType.CENTER_CROP);
									mProgressBar.setVisibility(View.GONE);
								}

								@Override
								public void onError() {
									mMedia.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
									mProgressBar.setVisibility(View.GONE);
								}
							});

					this.mMedia.setVisibility(View.VISIBLE);
				} else {
					this.mMedia.setVisibility(View.GONE);
					this.mProgressBar.setVisibility(View.GONE);
				}

				// Categorie
				String category = this.mCursor.getString(16);
				// A category of "-1" counts as none and clears the text, the same as null or
				// empty.
				if (!TextUtils.isEmpty(category) && !category.equals("-1")) {
					this.mCategory.setText(category);
				} else {
					mCategory.setText("");
				}

				// Date
				long dateCreation = this.mCursor.getLong(3);
				long dateUpdate = this.mCursor.getLong(6);

				// The update time wins when it is positive; 0 or less falls back to the creation
				// time.
				this.mDate.setText(dateUpdate > 0 ? DateUtilsGartaTia
						.formatCategoryDate(dateUpdate, getActivity())
						: DateUtilsGartaTia.formatCategoryDate(dateCreation,
								getActivity()));

				// Auteur
				String authors = this.mCursor.getString(14);
				// A non-empty author string gets a separator prefix; null becomes an empty string
				// so the regex below never receives null.
				if (authors != null && !authors.isEmpty()) {
					authors = "| " + authors;
				} else {
					authors = "";
				}

				// Title
				this.mTitleArticle = this.mCursor.getString(5);

				// Header
				this.mHeader = this.mCursor.getString(12);

				// Content
				// Des urls ont des formats bizarre, on les corrige au passage
				String content = this.mCursor.getString(13).replace("\"//",
						"\"http://");

				this.mTitle.setText(this.mTitleArticle);

				String semantic = this.mCursor.getString(7);
				// A semantic value shows as a clickable label that opens a search through the
				// listener; without one, both the title and the value are hidden.
				if (!TextUtils.isEmpty(semantic)) {
					this.mSemanticTitle.setVisibility(View.VISIBLE);
					this.mSemanticValue.setVisibility(View.VISIBLE);
					this.mSemanticValue.setText(semantic);
					this.mSemanticValue
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The search term is read from the clicked view, so it matches
									// what is displayed.
									String semantic = ((TextView) v).getText()
											.toString();
									ArticleFragment.this.fragmentListener
											.openSearchView(semantic);
								}
							});
				} else {
					this.mSemanticTitle.setVisibility(View.GONE);
					this.mSemanticValue.setVisibility(View.GONE);
				}

				// Twitter accounts found in the authors become follow buttons
				String buttons = "";
				// Each @handle in the author text, ended by a space or the end of the string,
				// becomes a follow line from a string resource plus <br />. Example: "| A. Writer
				// @handle" yields one line for handle.
				Pattern articlePattern = Pattern
						.compile("@([\\dA-z_]+?)(?: |\\z)");
				Matcher articleMatcher = articlePattern.matcher(authors);
				while (articleMatcher.find()) {
					if (!articleMatcher.group(1).isEmpty()) {
						buttons += mResources.getString(
								R.string.article_linked_article_twitter_follow,
								articleMatcher.group(1)) + "<br />";
					}
				}

				// The same pattern then strips the handles and their trailing space from the
				// displayed author text; the example above leaves "| A. Writer ".
				authors = authors.replaceAll("@([\\dA-z_]+?)(?: |\\z)", "");

				this.mAuthor.setText(authors);

				// One page is built with inline styles, holding the header in bold when present,
				// the cleaned body, the follow lines aligned right, and an embedded ad iframe.
				String htmlContent = "<html><head><meta charset=\"UTF-8\"><style TYPE=\"text/css\">"
						+ "font-face {"
						+ "font-family: \"myCustom\"; "
						+ "src: url(\"fonts/SuecaSlab-Regular.otf\"); "
						+ "}"
						+ "a { color:#BD2C31; " + "text-decoration:none; }"
						+ "body { background: white; "
						+ "text-align:justify; "
						+ "font-family: \"myCustom\" }" + "</style></head><body>"
						+ (mHeader != null ? "<p>" + "<b>" + mHeader + "</b>"
								+ "</p>" : "") + content
						+ "<div style=\"text-align:right;\">" + buttons
						+ "</div>"
						+ "<br>"
						+ "<iframe id=\"ligatus_57201\" name=\"ligatus_57201\" src=\"http://a.ligatus.com/?ids=57201\" width=\"100%\" height=\"290\" frameborder=\"0\" scrolling=\"no\" allowtransparency=\"true\"></iframe>"
						+ "</body></html>";
				// JavaScript is enabled for the page, including the embedded iframe.
				mContentSettings.setJavaScriptEnabled(true);
				mContent.setWebChromeClient(new WebChromeClient());
				mContent.setWebViewClient(new WebViewClient()
				{
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url)
					{
						// Every navigation is taken over and true is returned, so the WebView
						// stays on the generated page. URLs containing the iframe's host marker
						// open in an external viewer when the hit test shows a tapped link or
						// image link, and in WebViewActivity otherwise; all other URLs go to
						// WebViewActivity.
						if (url != null && url.contains("ligatus"))
						{
							if (view != null && view.getHitTestResult() != null && (view.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
									|| view.getHitTestResult().getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE))
							{
								view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							} else
							{
								startWebView(url);
							}
						} else
						{
							startWebView(url);
						}
						return true;
					}
				});
				// The page is passed as a string with an explicit UTF-8 charset so accented text
				// displays correctly.
				mContent.loadData(htmlContent,
						"text/html; charset=UTF-8", "UTF-8");

				// Columns 19 and 20 feed the analytics calls in onStart, onShowPaywallEvent and
				// linked-article clicks; they stay null when setData returns before this point.
				this.mTitleParam = this.mCursor.getString(19);
				this.mXitiId = this.mCursor.getString(20);

				// The mail body repeats the title, header and cleaned content, then adds a fixed
				// footer with the article's web address and store links; the last link is built
				// from a string resource with the package name.
				this.mMailBodyHtml = "<html><head><meta charset=\"UTF-8\"></head><body>Envoyé depuis Les Echos :<br/><br/>" 
				+ mTitleArticle + (mHeader != null ? "<p>" + "<b>" + mHeader + "</b>"
						+ "</p>" : "")
				+ content +
				"<br/><br/>Droit de reproduction et de diffusion réservé © Les Echos.fr 2014<br/>" +
				"Retrouvez cet article sur Les Echos.fr : http://www.gartatia.fr/" + mIdArticle + ".htm#xtor=EPR-5<br/>" +
				"Téléchargez l’application les Echos sur votre " + "<a href=\"" + "https://itunes.apple.com/fr/app/les-echos-lactualite-economique/id367808743" +"\">iPhone</a>, " +
				"<a href=\"" + "https://itunes.apple.com/fr/app/les-echos-lactualite-economique/id367808743" +"\">iPad</a> ou " + "<a href=\"" + mResources.getString(R.string.url_package, "com.gartatia.android") +"\">Android</a>" +
                "</body></html>";

				// Start Loading linked articles
				restartLoader(getLoaderId(), null, this);
			}
		}
	}

	/**
	 * Manage the displays of previous and next button :
	 * 
	 * <ul>
	 * <li>First item => no previous button</li>
	 * <li>Last item => no next button</li>
	 * </ul>
	 */
	private void managePreviousNextButton() {
		// Both buttons start visible; the first position then hides previous, and the last
		// position hides next.
		this.mPrevious.setVisibility(View.VISIBLE);
		this.mNext.setVisibility(View.VISIBLE);

		if (this.mCursorPosition == 0) {
			this.mPrevious.setVisibility(View.INVISIBLE);
		} else if (this.mCursorPosition == (this.mCursor.getCount() - 1)) {
			this.mNext.setVisibility(View.INVISIBLE);
		}
	}

    private void startWebView(String url) {
        // Opens the URL inside the app, passed under the "webview-url" extra.
        Intent intent = new Intent(getActivity(),
                WebViewActivity.class);
        intent.putExtra("webview-url", url);
        startActivity(intent);
    }

	/**
	 * Show or hide the paywall view
	 * 
	 * @param show
	 *            boolean
	 */
	private void showPaywallView(boolean show, boolean xiti) {
		// The stored limit defaults to 5 when unset; exactly 5 selects the sign-in paywall, and
		// any other value selects the subscription paywall.
		int maxArticle = getActivity()
				.getSharedPreferences("ARTICLE_PREFS", 0)
				.getInt("ARTICLE_MAX_READ", 5);

		if (maxArticle == 5) {
			showSigninPaywall(show, xiti);
		} else {
			showSubscribePaywall(show, xiti);
		}
		// When hiding, the share bar, image and linked-list title are restored from state, because
		// the sign-in hide path leaves the image and title untouched; the title shows only if
		// linked rows have already been added.
		if (!show) {
			// An unlocked page shows what it shows when it opens unlocked, whichever paywall hid it.
			this.mShareLayout.setVisibility(View.VISIBLE);
			this.mMedia.setVisibility(this.mHasMedia ? View.VISIBLE : View.GONE);
			this.mLinkedArticleContainerTitle.setVisibility(
					this.mLinkedArticleContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	private void showSigninPaywall(boolean show, boolean xiti) {
		// The banner is raised above sibling views whether the paywall is shown or hidden.
		this.mBannerView.bringToFront();
		if (show) {
			// The paywall page tag is sent only when xiti is true.
			if (xiti) {
				XitiConfig.xitiNavigation(
						XitiConfig.buildPagePath("Paywall", "Popin_1", null),
						"36");
			}

			// The body, image and linked list are hidden, and the header summary shows as HTML in
			// its own TextView; the share bar keeps its space as INVISIBLE, and paywall1 takes
			// weight 2 with zero height in its LinearLayout parent.
			this.mContent.setVisibility(View.GONE);
			this.mArticleHeader.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mHeader)) {
				this.mArticleHeader.setText(Html.fromHtml(mHeader));
			}
			this.mMedia.setVisibility(View.GONE);
			this.mProgressBar.setVisibility(View.GONE);
			this.mShareLayout.setVisibility(View.INVISIBLE);
			this.mLinkedArticleContainer.setVisibility(View.GONE);
			this.mLinkedArticleContainerTitle.setVisibility(View.GONE);
			this.mPaywall2Layout.setVisibility(View.GONE);
			this.mPaywall1Layout.setVisibility(View.VISIBLE);
			this.mPaywall1Layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
		} else {
			// Hiding returns to the body and controls, and both paywall layouts go GONE whichever
			// one was shown.
			this.mArticleHeader.setVisibility(View.GONE);
			this.mContent.setVisibility(View.VISIBLE);
			this.mShareLayout.setVisibility(View.VISIBLE);
			this.mLinkedArticleContainer.setVisibility(View.VISIBLE);
			this.mPaywall1Layout.setVisibility(View.GONE);
			this.mPaywall2Layout.setVisibility(View.GONE);
		}
	}

	private void showSubscribePaywall(boolean show, boolean xiti) {
		if (show) {
			if (xiti) {
				XitiConfig.xitiNavigation(
						XitiConfig.buildPagePath("Paywall", "Popin_2", null),
						"36");
			}

			this.mContent.setVisibility(View.GONE);
			this.mArticleHeader.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mHeader)) {
				this.mArticleHeader.setText(Html.fromHtml(mHeader));
			}
			this.mMedia.setVisibility(View.GONE);
			this.mProgressBar.setVisibility(View.GONE);
			// Unlike the sign-in paywall, this one hides each share and font control rather than
			// the whole bar.
			this.mFontSizeLess.setVisibility(View.GONE);
			this.mFontSizeMore.setVisibility(View.GONE);
			this.mShares.setVisibility(View.GONE);
			this.mMail.setVisibility(View.GONE);
			this.mLinkedArticleContainer.setVisibility(View.GONE);
			this.mLinkedArticleContainerTitle.setVisibility(View.GONE);

			((ActionProcessButton) this.mUnlockPaywallBtn).setProgress(0);

			// After the unlock button's progress is reset, the article scroll view gets weight 1
			// and paywall2 weight 2, so with zero heights the space splits one third to the
			// article and two thirds to the paywall.
			this.mScrollViewArticle.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

			this.mPaywall1Layout.setVisibility(View.GONE);

			this.mPaywall2Layout.setVisibility(View.VISIBLE);
			this.mPaywall2Layout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 2));
		} else {
			this.mArticleHeader.setVisibility(View.GONE);
			this.mContent.setVisibility(View.VISIBLE);
			this.mFontSizeLess.setVisibility(View.VISIBLE);
			this.mFontSizeMore.setVisibility(View.VISIBLE);
			this.mShares.setVisibility(View.VISIBLE);
			this.mMail.setVisibility(View.VISIBLE);
			this.mLinkedArticleContainer.setVisibility(View.VISIBLE);

			// Hiding restores the scroll view to MATCH_PARENT, undoing the 1:2 split.
			this.mScrollViewArticle.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			this.mPaywall1Layout.setVisibility(View.GONE);
			this.mPaywall2Layout.setVisibility(View.GONE);

		}
	}

	private void setLinkedArticlesData(Cursor c) {
		// A null cursor, as passed by onLoaderReset, leaves existing rows untouched.
		if (c != null) {
			// Rows are appended as one inflated view per linked article, with the title from
			// column 3 and the article id from column 1 stored as the view's tag.
			c.moveToFirst();
			if (c.getCount() > 0) {
				while (!c.isAfterLast()) {
					View newItem = View.inflate(getActivity(),
							R.layout.view_article_linked_article, null);
					TextView title = (TextView) newItem
							.findViewById(R.id.article_linked_title);

					final String mLinkedArticleTitle = c.getString(3);
					title.setText(mLinkedArticleTitle);
					newItem.setTag(c.getString(1));
					newItem.setVisibility(View.VISIBLE);
					this.mLinkedArticleContainer.addView(newItem);
					// The section title appears only while the container is visible, so a paywall
					// that hid the container keeps the title hidden too.
					if (this.mLinkedArticleContainer.getVisibility() == View.VISIBLE) {
						this.mLinkedArticleContainerTitle
								.setVisibility(View.VISIBLE);
					}
					newItem.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// XITI
							XitiConfig.xitiClick(mXitiId, XitiConfig
									.buildPagePath(mTitleParam, "a_lire_aussi",
											mLinkedArticleTitle),
									ATParams.clicType.action);

							// The id comes from the clicked view's tag, not from the cursor, which
							// has moved past this row by the time of the click.
							String linkedArticleId = (String) v.getTag();
							if (ArticleFragment.this.fragmentListener != null) {
								ArticleFragment.this.fragmentListener
										.openWebView(linkedArticleId);
							}
						}
					});
					c.moveToNext();
				}
			}
		}
	}

	/**
	 * All three fields are checked without stopping early, so every invalid field shows its error
	 * in one pass. Names need at least two characters, and the mail must match
	 * Patterns.EMAIL_ADDRESS.
	 */
	private boolean checkForm() {
		boolean result = true;

		if (this.mLastNameTV.getText() == null
				|| TextUtils.isEmpty(this.mLastNameTV.getText().toString())
				|| this.mLastNameTV.getText().toString().length() < 2) {
			this.mLastNameTV.setError(getActivity().getString(
					R.string.signin_minimum_lenght));
			result = false;
		}

		if (this.mNameTV.getText() == null
				|| TextUtils.isEmpty(this.mNameTV.getText().toString())
				|| this.mNameTV.getText().toString().length() < 2) {
			this.mNameTV.setError(getActivity().getString(
					R.string.signin_minimum_lenght));
			result = false;
		}

		if (this.mMailTV.getText() == null
				|| TextUtils.isEmpty(this.mMailTV.getText().toString())
				|| !Patterns.EMAIL_ADDRESS.matcher(this.mMailTV
						.getText()).matches()) {
			this.mMailTV.setError(getActivity().getString(
					R.string.signin_not_empty));
			result = false;
		}

		return result;
	}

	// ------------------------------------------------------------------------

	@Override
	public void onStart() {
		super.onStart();
		// Xiti Tag
		if (!mIsXitiTagSentForFirstItem && mFirstPosition == this.mCursorPosition) {
			XitiConfig.xitiNavigation(
					XitiConfig.buildPagePath(mTitleParam, "articles",
							this.mTitleArticle), mXitiId);
			mIsXitiTagSentForFirstItem = true;
		}
	}

	@Subscribe
	public void onShowPaywallEvent(ShowPaywallViewEvent evt) {
		// Each fragment that receives the event checks the position, and only the one at the
		// event's position reacts. It sends its page tag, then shows the paywall only if the event
		// asks for it and the article is unread; otherwise it unlocks the page and marks the
		// article read.
		if (evt.getCursorPosition() == this.mCursorPosition) {
			// Xiti Tag
			XitiConfig.xitiNavigation(
					XitiConfig.buildPagePath(mTitleParam, "articles",
							this.mTitleArticle), mXitiId);
			// Affichage ou non du paywall
			if (evt.showPaywall() && this.isAlreadyRead == 0) {
				showPaywallView(true, true);
			} else {
				showPaywallView(false, true);
				markArticleAsRead();
			}
		}
	}

	private void markArticleAsRead() {
		// Runs only for unread articles, on a new thread that increments the ARTICLE_USER_READ
		// counter in the same preferences that hold the limit, sets the flag to 1, and writes
		// is_read_before_paywall = 1 to the article's row in the provider.
		if (this.isAlreadyRead == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The activity is checked because the fragment may be detached by the time the
					// thread runs.
					if (getActivity() != null) {
						ContentResolver res = getActivity()
								.getContentResolver();
						if (res != null) {
							SharedPreferences prefs = getActivity()
									.getSharedPreferences(
											"ARTICLE_PREFS",
											0);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt(
									"ARTICLE_USER_READ",
									prefs.getInt("ARTICLE_USER_READ", 0) + 1);
							// apply writes the incremented counter asynchronously.
							editor.apply();

							ContentValues newValue = new ContentValues();
							newValue.put("is_read_before_paywall", 1);

							// The flag is set on this background thread before the provider
							// update.
							ArticleFragment.this.isAlreadyRead = 1;

							res.update(GartaTiaJournalContract.FeedsTable.buildFeedsUriItem(mIdArticle),
									newValue, null, null);
						}
					}
				}
			}).start();
		}
	}

	@Override
	public void onPause() {
		// The WebView is paused while the fragment is not in the foreground.
		this.mContent.onPause();
		super.onPause();
	}

	// ------------------------------------------------------------------------

	@Override
	public void onDestroy() {
		// On cloture le loader si il existe encore
		destroyLoader(getLoaderId());

		// On détruit la bannière pub
		if (this.mBannerView != null) {
			this.mBannerView.onDestroy();
		}

		// Destoy webview
		this.mContent.destroy();
		// image recycle
		this.mMedia.setImageBitmap(null);
		// Clearing the bitmap and tag drops the image references held by the view.
		this.mMedia.setTag(null);

		// Clearing the listener makes the click handlers that check it for null do nothing
		// afterwards.
		this.fragmentListener = null;

		super.onDestroy();
	}

	// ------------------------------------------------------------------------
	// Implémentation de la classe Loader.LoaderCallBack<Cursor>
	// ------------------------------------------------------------------------

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;

		// Subtracting the position recovers the base id; any other id gives a different value, and
		// null is returned.
		int loaderId = id - this.mCursorPosition;

		switch (loaderId) {
		case LOADER_ID_LINKED_ARTICLES_LIST:
			// Without an article id no loader is created. The query selects linked rows whose
			// feed_fk_id equals the article id, ordered by linked_articles.id.
			if (!TextUtils.isEmpty(this.mIdArticle)) {
				loader = new CursorLoader(
						getActivity(),
						GartaTiaJournalContract.LinkedArticlesTable.CONTENT_URI,
						GartaTiaJournalContract.LinkedArticlesTable.PROJ.PROJECTION,
						"feed_fk_id=?",
						new String[] { this.mIdArticle },
						"linked_articles.id");
			}
			break;
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		int loaderId = loader.getId() - this.mCursorPosition;

		switch (loaderId) {
		case LOADER_ID_LINKED_ARTICLES_LIST:
			// When moveToFirst returns false there are no rows, so the container gets no entries.
			if (c != null && c.moveToFirst()) {
				setLinkedArticlesData(c);
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int loaderId = loader.getId() - this.mCursorPosition;

		switch (loaderId) {
		case LOADER_ID_LINKED_ARTICLES_LIST:
			// Passing null makes setLinkedArticlesData do nothing.
			setLinkedArticlesData(null);
			break;
		}
	}

	@Override
	public void showArticle() {
		// Called back through the listener to unlock the page and count the article as read; the
		// xiti argument matters only when a paywall is shown.
		showPaywallView(false, true);
		markArticleAsRead();
	}

	@Override
	public void onConnectivityRestored() {

	}

	@Override
	public void onConnectivityLost() {

	}

}
