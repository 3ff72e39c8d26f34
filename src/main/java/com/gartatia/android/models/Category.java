package com.gartatia.android.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Génère l'entité Categorie qui permettra de stocker les différentes catégories (Une, Macro ect.)
 * et leur state (Selected, UnSelected).
 */
public class Category {

    /** String : Identifiant */
    private String mId;

    /** String : Label */
    private String mLabel;

    /** String : TitreParam */
    private String mTitreParam;

    /** String : Status */
    private String mStatus;

    /** boolean : IsSelected */
    private boolean mIsSelected;

    /** String : XitiId */
    private String mXitiId;

    /**
     * Constructor par défaut ; Attention le champ {@link Category#mIsSelected} est initialisé à
     * true.
     */
    public Category() {
        // Every object built without a cursor starts selected, including through the field
        // constructor, which calls this().
        this.setIsSelected(true);
    }

    /**
     * Constructor de la classe initialisant les champs
     * 
     * @param iId
     * @param iLabel
     * @param iTitreParam
     * @param iStatus
     * @param iXitiId
     */
    public Category(final String iId, final String iLabel, final String iTitreParam,
            final String iStatus, final String iXitiId) {

        // Calling this() first makes the category selected before the id check runs.
        this();

        // iId must not be null, since equalsIgnoreCase is called on it before any field is set.
        if (iId.equalsIgnoreCase("22778")) {
            this.setIsSelected(true);
        }

        this.mId = iId;
        this.mLabel = iLabel;
        this.mTitreParam = iTitreParam;
        this.mStatus = iStatus;
        this.mXitiId = iXitiId;
    }

    /**
     * Constructor de la classe pour recupérer la categorie à partir d'un cursor issu de la BDD.
     * 
     * @param iCursor : Cursor servant à récuperer l'objet stocké dans la base de données.
     */
    public Category(final Cursor iCursor) {
        // There is no null check and no call to this(). The cursor must be non-null and positioned
        // on a row, and selection comes only from column 5.
        this.mId = iCursor.getString(1);
        this.mLabel = iCursor.getString(2);
        this.mTitreParam = iCursor.getString(3);
        this.mStatus = iCursor.getString(4);
        // Only the stored value 1 means selected; 0 or any other number means not selected.
        this.mIsSelected = iCursor.getInt(5) == 1;
        this.mXitiId = iCursor.getString(6);
    }

    /**
     * @return the iId
     */
    public String getId() {
        return mId;
    }

    /**
     * @param iId the iId to set
     */
    public void setId(final String iId) {
        mId = iId;
    }

    /**
     * @return the iLabel
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * @param iLabel the iLabel to set
     */
    public void setLabel(final String iLabel) {
        mLabel = iLabel;
    }

    /**
     * @return the iTitreParam
     */
    public String getTitreParam() {
        return mTitreParam;
    }

    /**
     * @param iTitreParam the iTitreParam to set
     */
    public void setTitreParam(final String iTitreParam) {
        mTitreParam = iTitreParam;
    }

    /**
     * @return the iStatus
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * @param iStatus the iStatus to set
     */
    public void setStatus(final String iStatus) {
        mStatus = iStatus;
    }

    /**
     * @return the iIsSelected
     */
    public boolean getIsSelected() {
        return mIsSelected;
    }

    /**
     * @param iIsSelected the iIsSelected to set
     */
    public void setIsSelected(final boolean iIsSelected) {
        this.mIsSelected = iIsSelected;
    }

    /**
     * @return the iXitiId
     */
    public String getXitiId() {
        return mXitiId;
    }

    /**
     * @param iXitiId the iXitiId to set
     */
    public void setXitiId(final String iXitiId) {
        mXitiId = iXitiId;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Only id, label, titre param and status take part, the same fields as equals. Two
        // categories that differ only in selection or Xiti id are equal and hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mLabel == null) ? 0 : mLabel.hashCode());
        result = prime * result + ((mTitreParam == null) ? 0 : mTitreParam.hashCode());
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Category other = (Category) obj;
        if (mId == null) {
            if (other.mId != null) {
                return false;
            }
        } else if (!mId.equals(other.mId)) {
            return false;
        }
        if (mLabel == null) {
            if (other.mLabel != null) {
                return false;
            }
        } else if (!mLabel.equals(other.mLabel)) {
            return false;
        }
        if (mTitreParam == null) {
            if (other.mTitreParam != null) {
                return false;
            }
        } else if (!mTitreParam.equals(other.mTitreParam)) {
            return false;
        }
        if (mStatus == null) {
            if (other.mStatus != null) {
                return false;
            }
        } else if (!mStatus.equals(other.mStatus)) {
            return false;
        }
        return true;
    }

    /**
     * @return the category to store into database.
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("id", this.mId);
        values.put("label", this.mLabel);
        values.put("titre_param", this.mTitreParam);
        values.put("status", this.mStatus);
        // The boolean is stored in SQLite as 1 or 0, which the cursor constructor compares against
        // 1.
        values.put("is_selected", this.mIsSelected);
        values.put("xiti_id", this.mXitiId);

        return values;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Category [Id=" + this.mId + ", Label=" + this.mLabel + ", TitreParam="
                + this.mTitreParam + ", Status=" + this.mStatus + ", IsSelected="
                + this.mIsSelected + ", mXitiId=" + this.mXitiId + "]";
    }
}
