package com.gartatia.android.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Génère l'entité Feed qui permettra de stocker les différents articles des « GETvide ». L'articulation
 * de vide d'un Feed est divisée en 4 parties : Breaking News, Feed Header, Feed Content, Feed Footer. Les champs
 * correspondants sont nullables car ce n'est pas les mêmes selon les types de vides.
 */
public class Feed {

    /**
     * Type d'articulation du vide
     */
    public enum TypeFeed {
        /**
         * Each constant carries a fixed numeric code that is written to type_item and decoded by
         * fromInt, so the codes must stay unique and unchanged.
         */
        BreakingNewsFlashLive(0x0001),
        BreakingNewsDominantLive(0x0002),
        ArticleLive(0x0003),
        Article(0x0004),
        ImageLive(0x0005),
        VideoLive(0x0006),
        TwitterLive(0x0007),
        BrandContentLive(0x0008),
        TopReadArticles(0x0009),
        TopSharedArticles(0x000A),
        Highlights(0x000B),
        Newspaper(0x000C);


        private final int mValue;
        /**
         * Maps each code to its constant and is filled once when the enum class loads.
         */
        private static final SparseArray<TypeFeed> intToTypeMap = new SparseArray<TypeFeed>();

        static {
            // If two constants shared a code, the later one would overwrite the earlier in the
            // map.
            for (TypeFeed type : TypeFeed.values()) {
                intToTypeMap.put(type.mValue, type);
            }
        }

        private TypeFeed(final int value) {
            this.mValue = value;
        }

        /**
         * For example, fromInt(0x000A) gives TopSharedArticles, while fromInt(0) or fromInt(42)
         * gives Article. It never returns null.
         */
        public static TypeFeed fromInt(final int i) {
            TypeFeed type = intToTypeMap.get(i);
            // If the feed type in the httpResponse isn't in the TypeFeed list, we consider it is
            // an article.
            if (type == null) {
                type = Article;
            }

            return type;

        }

        /**
         * The stored code. It is the inverse of fromInt for every listed constant.
         */
        public int value() {
            return this.mValue;
        }

    }

    /** String : Identifiant */
    private String mIdGartaTia;

    /** TypeFeed : Type */
    private TypeFeed mTypeFeed;

    /** int : Position */
    private int mPosition;

    /** long : DateCreation */
    private long mDateCreation;

    // ..................................................................................................................
    // ..................................... BREAKING NEWS  : DefaultHeader info...........................................
    // ..................................................................................................................

    /**
     * String : Primary Tag
     */
    private String mPrimaryTag;

    /**
     * String : Secondary Tag
     */
    private String mSecondaryTag;

    // ..................................................................................................................
    // .................................................. HEADER  ....................................................
    // ..................................................................................................................

    /**
     * String : Title
     */
    private String mTitle;

    /**
     * long : UpdateDate
     */
    private long mDateUpdate;

    // ..................................................................................................................
    // .................................................. CONTENT  .....................................................
    // ..................................................................................................................

    /**
     * String : MediaLink
     */
    private String mMediaLink;

    /**
     * String : MediaDescription
     */
    private String mMediaDescription;

    // ..................................................................................................................
    // ................................................... FOOTER  ......................................................
    // ..................................................................................................................

    /**
     * String : Subtitle
     */
    private String mSubtitle;

    /**
     * String : Content
     */
    private String mContent;

    /**
     * String : Author
     */
    private String mAuthors;

    /**
     * Liste des articles liés à un article
     */

    private List<LinkedArticles> mLinkedArticlesList;

    /**
     * Flag indiquant si l'article a été lu avant le paywall
     */
    private int isReadBeforePaywall;


    /**
     * Flag permettant de savoir a quelle index de la table Feed (mPosition) se trouve l'article une, qui servira à afficher un article lorsqu'on de la une vers l'article tout en conservant le scroll
     */
    private int mUneIndex;

    /**
     * FK pour lier l'article à l'identifiant de la catégorie à laquelle il appartient
     */
    private String mIdCategory;

    /**
     * String : Category Label
     */
    private String mCategoryLabel;


    /**
     * Index permettant le tri des articles selon l'ordre de lecture effectué par l'utilisateur
     */
    private int mReadIndex;

    /**
     * Index permettant le tri des articles selon l'ordre d'apparition des articles dans notre table (STAR ou Feed classique)
     */
    private int mShareIndex;

    /**
     * Compteur de lectures d'article
     */
    private int mReadCount;


    /**
     * Constructor par défaut
     */
    public Feed() {

        // Flag UNE index initialisé a -1.
        this.mUneIndex = -1;

        // Flag READ index initialisé a -1.
        this.mReadIndex = -1;

        // Flag SHARE index initialisé a -1.
        this.mShareIndex = -1;

        // Id category initialisé à vide
        this.mIdCategory = "";

        // Category Label initialise à vide
        this.mCategoryLabel = "";

        // Le champ position initialisé à -1
        this.mPosition = -1;

        // Gives a non-null, empty list. Objects built from a cursor do not set this list, so it
        // stays null there.
        this.mLinkedArticlesList = new ArrayList<LinkedArticles>();

    }


    /**
     * Columns are read by position: columns 0 and 9 are skipped, and column 15 is read after 18.
     * The cursor must be non-null and on a row, and the query must keep this exact layout, or
     * fields are filled from the wrong column.
     */
    public Feed(final Cursor iCursor) {

        this.mIdGartaTia = iCursor.getString(1);
        // An unknown stored code becomes Article rather than failing.
        this.mTypeFeed = TypeFeed.fromInt(iCursor.getInt(2));
        this.mDateCreation = iCursor.getLong(3);
        this.mPosition = iCursor.getInt(4);

        this.mTitle = iCursor.getString(5);
        this.mDateUpdate = iCursor.getLong(6);

        this.mPrimaryTag = iCursor.getString(7);
        this.mSecondaryTag = iCursor.getString(8);

        this.mMediaLink = iCursor.getString(10);
        this.mMediaDescription = iCursor.getString(11);

        this.mSubtitle = iCursor.getString(12);
        this.mContent = iCursor.getString(13);
        this.mAuthors = iCursor.getString(14);

        this.mUneIndex = iCursor.getInt(16);
        this.mIdCategory = iCursor.getString(17);
        this.mCategoryLabel = iCursor.getString(18);

        // toContentValues writes no column for this flag; it is only read here.
        this.isReadBeforePaywall = iCursor.getInt(15);

        this.mReadIndex = iCursor.getInt(19);
        this.mShareIndex = iCursor.getInt(20);

        this.mReadCount = iCursor.getInt(21);

    }


    /**
     * @return the mIdGartaTia
     */
    public String getIdGartaTia() {
        return this.mIdGartaTia;
    }


    /**
     * @param mIdGartaTia the mIdGartaTia to set
     */
    public void setIdGartaTia(final String mIdGartaTia) {
        this.mIdGartaTia = mIdGartaTia;
    }


    /**
     * @return the mTypeFeed
     */
    public TypeFeed getTypeFeed() {
        return this.mTypeFeed;
    }


    /**
     * @param mTypeFeed the mTypeFeed to set
     */
    public void setTypeFeed(final TypeFeed mTypeFeed) {
        this.mTypeFeed = mTypeFeed;
    }


    /**
     * @return the mDateCreation
     */
    public long getDateCreation() {
        return this.mDateCreation;
    }


    /**
     * @param mDateCreation the mDateCreation to set
     */
    public void setDateCreation(final long mDateCreation) {
        this.mDateCreation = mDateCreation;
    }


    /**
     * @return the mPosition
     */
    public int getPosition() {
        return this.mPosition;
    }


    /**
     * @param mPosition the mPosition to set
     */
    public void setPosition(final int mPosition) {
        this.mPosition = mPosition;
    }


    /**
     * @return the mIdCategory
     */
    public String getIdCategory() {
        return this.mIdCategory;
    }


    /**
     * @param mIdCategory the mIdCategory to set
     */
    public void setIdCategory(final String mIdCategory) {
        this.mIdCategory = mIdCategory;
    }


    /**
     * @return the category Label
     */
    public String getCategoryLabel() {
        return this.mCategoryLabel;
    }


    /**
     * @param mCategoryLabel the mCategoryLabel to set
     */
    public void setCategoryLabel(final String mCategoryLabel) {
        this.mCategoryLabel = mCategoryLabel;
    }


    /**
     * @return the mTitle
     */
    public String getTitle() {
        return this.mTitle;
    }

    /**
     * @param mTitle the mTitle to set
     */
    public void setTitle(final String mTitle) {
        this.mTitle = mTitle;
    }


    /**
     * @return the mDateUpdate
     */
    public long getDateUpdate() {
        return this.mDateUpdate;
    }


    /**
     * @param mDateUpdate the mDateUpdate to set
     */
    public void setDateUpdate(final long mDateUpdate) {
        this.mDateUpdate = mDateUpdate;
    }


    /**
     * @return the mPrimaryTag
     */
    public String getPrimaryTag() {
        return this.mPrimaryTag;
    }


    /**
     * @param mPrimaryTag the mPrimaryTag to set
     */
    public void setPrimaryTag(final String mPrimaryTag) {
        this.mPrimaryTag = mPrimaryTag;
    }


    /**
     * @return the mSecondaryTag
     */
    public String getSecondaryTag() {
        return this.mSecondaryTag;
    }

    /**
     * @param mSecondaryTag the mSecondaryTag to set
     */
    public void setSecondaryTag(final String mSecondaryTag) {
        this.mSecondaryTag = mSecondaryTag;
    }


    /**
     * @return the mMediaLink
     */
    public String getMediaLink() {
        return this.mMediaLink;
    }


    /**
     * @param mMediaLink the mMediaLink to set
     */
    public void setMediaLink(final String mMediaLink) {
        this.mMediaLink = mMediaLink;
    }


    /**
     * @return the mMediaDescription
     */
    public String getMediaDescription() {
        return this.mMediaDescription;
    }


    /**
     * @param mMediaDescription the mMediaDescription to set
     */
    public void setMediaDescription(final String mMediaDescription) {
        this.mMediaDescription = mMediaDescription;
    }


    /**
     * @return the mSubtitle
     */
    public String getSubtitle() {
        return this.mSubtitle;
    }


    /**
     * @param mSubtitle the mSubtitle to set
     */
    public void setSubtitle(final String mSubtitle) {
        this.mSubtitle = mSubtitle;
    }


    /**
     * @return the mContent
     */
    public String getContent() {
        return this.mContent;
    }


    /**
     * @param mContent the mContent to set
     */
    public void setContent(final String mContent) {
        this.mContent = mContent;
    }


    /**
     * @return the mAuthors
     */
    public String getAuthors() {
        return this.mAuthors;
    }


    /**
     * @param mAuthors the mAuthors to set
     */
    public void setAuthors(final String mAuthors) {
        this.mAuthors = mAuthors;
    }


    /**
     * Returns the held list itself, so changes made through it alter this feed and its hash.
     */
    public List<LinkedArticles> getLinkedArticlesList() {
        return this.mLinkedArticlesList;
    }


    /**
     * Accepts null; hashCode and equals both handle a null list.
     */
    public void setLinkedArticlesList(List<LinkedArticles> mLinkedArticlesList) {
        this.mLinkedArticlesList = mLinkedArticlesList;
    }

    public int getIsReadBeforePaywall() {
        return this.isReadBeforePaywall;
    }

    public void setIsReadBeforePaywall(int isReadBeforePaywall) {
        this.isReadBeforePaywall = isReadBeforePaywall;
    }


    public int getUneIndex() {
        return this.mUneIndex;
    }


    public void setUneIndex(int mUneIndex) {
        this.mUneIndex = mUneIndex;
    }


    public int getReadIndex() {
        return this.mReadIndex;
    }


    public void setReadIndex(int iReadIndex) {
        this.mReadIndex = iReadIndex;
    }


    public int getShareIndex() {
        return this.mShareIndex;
    }


    public void setShareIndex(int iShareIndex) {
        this.mShareIndex = iShareIndex;
    }


    public int getReadCount() {
        return this.mReadCount;
    }


    public void setReadCount(int iReadCount) {
        this.mReadCount = iReadCount;
    }


    /**
     * Retourne un ContentValues d'un article {@link Feed} afin de le sauvegarder en base de données SQLite dans la table des Feed
     * 
     * @return {@link ContentValues} : cet objet permet de mémoriser un objet de type {@link Feed} en base de données SQLite
     */
    public ContentValues toContentValues() {

        // mTypeFeed must be set before this call, since value() is called on it; the default
        // constructor leaves it null.
        final ContentValues values = new ContentValues();

        // These column names must line up with the positions read by the cursor constructor.
        values.put("id", this.mIdGartaTia);
        values.put("type_item", this.mTypeFeed.value());
        values.put("date_creation", this.mDateCreation);
        values.put("position", this.mPosition);

        values.put("title", this.mTitle);
        values.put("date_update", this.mDateUpdate);

        values.put("primary_tag", this.mPrimaryTag);
        values.put("secondary_tag", this.mSecondaryTag);

        values.put("media_link", this.mMediaLink);
        values.put("media_description", this.mMediaDescription);

        values.put("subtitle", this.mSubtitle);
        values.put("content", this.mContent);
        values.put("authors", this.mAuthors);

        // The -1 values set by the default constructor are stored as they are.
        values.put("une_index", this.mUneIndex);
        values.put("category_fk_id", this.mIdCategory);
        values.put("category_label", this.mCategoryLabel);


        values.put("read_index", this.mReadIndex);
        values.put("share_index", this.mShareIndex);

        values.put("read_count", this.mReadCount);

        return values;

    }


    /**
     * Retourne les champs "read index", "share index" et "read count" pour leur mise à jour en base de données
     */
    public ContentValues toContentValuesForReadOrShareUpdate() {
        // Only these three columns are included, so an update with these values leaves the
        // article's other columns untouched.
        final ContentValues values = new ContentValues();

        values.put("read_index", this.mReadIndex);

        values.put("share_index", this.mShareIndex);

        values.put("read_count", this.mReadCount);

        return values;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Covers a subset of the fields compared in equals (mUneIndex is left out), so equal
        // objects still hash alike. mReadCount and the paywall flag are in neither.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.mAuthors == null) ? 0 : this.mAuthors.hashCode());
        result = prime * result + ((this.mContent == null) ? 0 : this.mContent.hashCode());
        result = prime * result + (int) (this.mDateCreation ^ (this.mDateCreation >>> 32));
        result = prime * result + (int) (this.mDateUpdate ^ (this.mDateUpdate >>> 32));
        result = prime * result + ((this.mIdGartaTia == null) ? 0 : this.mIdGartaTia.hashCode());
        // The list's hash depends on element order and on the elements' own hashCode.
        result = prime * result + ((this.mLinkedArticlesList == null) ? 0 : this.mLinkedArticlesList.hashCode());
        result = prime * result + ((this.mMediaDescription == null) ? 0 : this.mMediaDescription.hashCode());
        result = prime * result + ((this.mMediaLink == null) ? 0 : this.mMediaLink.hashCode());
        result = prime * result + this.mPosition;
        result = prime * result + ((this.mPrimaryTag == null) ? 0 : this.mPrimaryTag.hashCode());
        result = prime * result + ((this.mSecondaryTag == null) ? 0 : this.mSecondaryTag.hashCode());
        result = prime * result + ((this.mSubtitle == null) ? 0 : this.mSubtitle.hashCode());
        result = prime * result + ((this.mTitle == null) ? 0 : this.mTitle.hashCode());
        result = prime * result + ((this.mTypeFeed == null) ? 0 : this.mTypeFeed.hashCode());

        result = prime * result + ((this.mIdCategory == null) ? 0 : this.mIdCategory.hashCode());
        result = prime * result + ((this.mCategoryLabel == null) ? 0 : this.mCategoryLabel.hashCode());


        result = prime * result + this.mReadIndex;
        result = prime * result + this.mShareIndex;

        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        // Ignores mReadCount and the paywall flag, so two copies that differ only in those are
        // equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (this.getClass() != obj.getClass())
            return false;
        final Feed other = (Feed) obj;
        if (this.mAuthors == null) {
            if (other.mAuthors != null)
                return false;
        } else if (!this.mAuthors.equals(other.mAuthors))
            return false;
        if (this.mContent == null) {
            if (other.mContent != null)
                return false;
        } else if (!this.mContent.equals(other.mContent))
            return false;
        if (this.mDateCreation != other.mDateCreation)
            return false;
        if (this.mDateUpdate != other.mDateUpdate)
            return false;
        if (this.mIdGartaTia == null) {
            if (other.mIdGartaTia != null)
                return false;
        } else if (!this.mIdGartaTia.equals(other.mIdGartaTia))
            return false;

        // Lists are equal only when they hold equal elements in the same order.
        if (this.mLinkedArticlesList == null) {
            if (other.mLinkedArticlesList != null)
                return false;
        } else if (!this.mLinkedArticlesList.equals(other.mLinkedArticlesList))
            return false;

        if (this.mMediaDescription == null) {
            if (other.mMediaDescription != null)
                return false;
        } else if (!this.mMediaDescription.equals(other.mMediaDescription))
            return false;
        if (this.mMediaLink == null) {
            if (other.mMediaLink != null)
                return false;
        } else if (!this.mMediaLink.equals(other.mMediaLink))
            return false;
        if (this.mPosition != other.mPosition)
            return false;
        if (this.mPrimaryTag == null) {
            if (other.mPrimaryTag != null)
                return false;
        } else if (!this.mPrimaryTag.equals(other.mPrimaryTag))
            return false;
        if (this.mSecondaryTag == null) {
            if (other.mSecondaryTag != null)
                return false;
        } else if (!this.mSecondaryTag.equals(other.mSecondaryTag))
            return false;
        if (this.mSubtitle == null) {
            if (other.mSubtitle != null)
                return false;
        } else if (!this.mSubtitle.equals(other.mSubtitle))
            return false;
        if (this.mTitle == null) {
            if (other.mTitle != null)
                return false;
        } else if (!this.mTitle.equals(other.mTitle))
            return false;
        if (this.mIdCategory == null) {
            if (other.mIdCategory != null)
                return false;
        } else if (!this.mIdCategory.equals(other.mIdCategory))
            return false;

        if (this.mCategoryLabel == null) {
            if (other.mCategoryLabel != null)
                return false;
        } else if (!this.mCategoryLabel.equals(other.mCategoryLabel))
            return false;

        // Enum constants are singletons, so an identity comparison is enough and also handles
        // null.
        if (this.mTypeFeed != other.mTypeFeed)
            return false;

        // mUneIndex counts here even though hashCode leaves it out. The contract holds, because
        // this only makes equality stricter.
        if (this.mUneIndex != other.mUneIndex)
            return false;
        if (this.mReadIndex != other.mReadIndex)
            return false;
        if (this.mShareIndex != other.mShareIndex)
            return false;

        return true;
    }


}
