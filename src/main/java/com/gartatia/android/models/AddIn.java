package com.gartatia.android.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Génère l'objet Addin contenu dans le Spash Screen.
 */
public class AddIn {

    /**
     * String : Identifiant id de l'issue passé en paramètre
     */
    private String mMIDIssue;

    /**
     * String : Identifiant type du blanc publicitaire
     */
    private String mMIDAddIn;

    /**
     * int : Vaut 1 si c’est une publicité, 0 s'il s’agit d’une simple information de type
     * sommaire.
     */
    private int mIsPublicity;

    public AddIn() {

    }

    /**
     * Constructeur de l'objet AddIn par récupération des données dans un {@link Cursor}
     * 
     * @param cursor
     *            : le cursor à récuperer
     */
    public AddIn(Cursor cursor) {
        // A null cursor leaves every field at its default: both identifiers null and mIsPublicity
        // 0, which reads as information rather than publicity.
        if (cursor != null) {
            // Columns are read by position starting at 1 and column 0 is not read, so the query
            // must keep this column order.
            this.mMIDIssue = cursor.getString(1);
            this.mMIDAddIn = cursor.getString(2);
            this.mIsPublicity = cursor.getInt(3);
        }
    }

    // Accesseurs

    public String getMIDIssue() {
        return mMIDIssue;
    }

    public void setMIDIssue(String mMIDIssue) {
        this.mMIDIssue = mMIDIssue;
    }

    public String getMIDAddIn() {
        return mMIDAddIn;
    }

    public void setMIDAddIn(String mMIDAddIn) {
        this.mMIDAddIn = mMIDAddIn;
    }

    public int getIsPublicity() {
        return mIsPublicity;
    }

    public void setIsPublicity(int mIsPublicity) {
        this.mIsPublicity = mIsPublicity;
    }

    /**
     * @return {@link ContentValues} : l'AddIn à enregistrer en base de données
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        // These keys differ from the field names and must match the table's column names exactly.
        values.put("mIdIssue", this.mMIDIssue);
        values.put("mIdAddin", this.mMIDAddIn);
        values.put("mPublicite", this.mIsPublicity);

        return values;
    }
}
