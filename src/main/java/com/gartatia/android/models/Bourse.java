package com.gartatia.android.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Permet de contenir les données de bourse récupérées lors de la capture de
 * l'écran de bourse.
 * 
 */

public class Bourse {

    /**
     * String : nom_valeur: correspond au nom de la valeur (ex: CAC 40,
     * DJ STOXX 600... )
     */
    private String mValueName;

    /**
     * float : dernier_cours: correspond au dernier cours de la valeur
     * (ex: 3600,40 euros)
     */
    private float mLastPrice;

    /**
     * float : variation: correspond à la variation (ex: -0,80)
     */
    private float mVariation;

    /**
     * float : min_jour: correspond au minimum de la journée (ex: 3590,10 euros)
     */
    private float mMinDay;

    /**
     * float : max_jour: correspond au maximum de la journée (ex: 3602,10 euros)
     */
    private float mMaxDay;

    /**
     * correspond à la date du jour pour date du jour pour <date du jour> "date
     * de la capture de l'écran bourse"
     */
    private long mDateInMillis;

    /**
     * Constructeur
     */
    public Bourse() {

    }

    /**
     * Récupération des données de type {@link Bourse}
     * 
     * @param cursor
     *            : le {@link Cursor} à partir duquel les données sont récupérées
     */
    public Bourse(Cursor cursor) {

        // A null cursor leaves the name null and every number at 0.
        if (cursor != null) {

            // Columns 1 to 6 are read by position, in the same order toContentValues writes them;
            // column 0 is skipped.
            this.mValueName = cursor.getString(1);
            this.mLastPrice = cursor.getFloat(2);
            this.mVariation = cursor.getFloat(3);
            this.mMinDay = cursor.getFloat(4);
            this.mMaxDay = cursor.getFloat(5);
            this.mDateInMillis = cursor.getLong(6);
        }
    }

    /**
     * Permet de créer un {@link ContentValues} à partir d'un objet de
     * {@link Bourse} afin de le sauvegarder en base de données SQLite dans la
     * table Bourse
     * 
     * @return {@link ContentValues} : cet objet permet de mémoriser un objet de
     *         type {@link Bourse} en base de données SQLite
     */
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();

        values.put("nom_valeur", this.mValueName);
        values.put("dernier_cours", this.mLastPrice);
        values.put("variation", this.mVariation);
        values.put("min_jour", this.mMinDay);
        values.put("max_jour", this.mMaxDay);
        values.put("date_in_millis", this.mDateInMillis);

        return values;
    }

    // ----------------------------------
    // Accesseurs
    // ----------------------------------

    public String getValueName() {
        return this.mValueName;
    }

    public void setValueName(String mValueName) {
        this.mValueName = mValueName;
    }

    public float getLastPrice() {
        return this.mLastPrice;
    }

    public void setLastPrice(float mLastPrice) {
        this.mLastPrice = mLastPrice;
    }

    public float getVariation() {
        return this.mVariation;
    }

    public void setVariation(float mVariation) {
        this.mVariation = mVariation;
    }

    public float getMinDay() {
        return this.mMinDay;
    }

    public void setMinDay(float mMinDay) {
        this.mMinDay = mMinDay;
    }

    public float getMaxDay() {
        return this.mMaxDay;
    }

    public void setMaxDay(float mMaxDay) {
        this.mMaxDay = mMaxDay;
    }

    public long getDateInMillis() {
        return this.mDateInMillis;
    }

    /**
     *date du jour en millisecondes correspond à la date du jour pour <date du jour> "date de la capture de l'écran bourse"
     * @param mDateInMillis
     */
    public void setDateInMillis(long mDateInMillis) {
        this.mDateInMillis = mDateInMillis;
    }

    /**
     * Uses the same fields as equals, so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit date into 32 bits by XOR of its high and low halves. For
        // 0x0000000100000002 this gives 1 ^ 2 = 3.
        result = prime * result + (int) (this.mDateInMillis ^ (this.mDateInMillis >>> 32));
        // Floats are hashed and compared by their bit pattern, so NaN equals NaN while 0.0f and
        // -0.0f differ.
        result = prime * result + Float.floatToIntBits(this.mLastPrice);
        result = prime * result + Float.floatToIntBits(this.mMaxDay);
        result = prime * result + Float.floatToIntBits(this.mMinDay);
        result = prime * result + ((this.mValueName == null) ? 0 : this.mValueName.hashCode());
        result = prime * result + Float.floatToIntBits(this.mVariation);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Bourse other = (Bourse) obj;
        if (this.mDateInMillis != other.mDateInMillis)
            return false;
        // Comparing bits rather than using == keeps equals consistent with hashCode for NaN and
        // signed zero.
        if (Float.floatToIntBits(this.mLastPrice) != Float.floatToIntBits(other.mLastPrice))
            return false;
        if (Float.floatToIntBits(this.mMaxDay) != Float.floatToIntBits(other.mMaxDay))
            return false;
        if (Float.floatToIntBits(this.mMinDay) != Float.floatToIntBits(other.mMinDay))
            return false;
        // A null name equals only another null name.
        if (this.mValueName == null) {
            if (other.mValueName != null)
                return false;
        } else if (!this.mValueName.equals(other.mValueName))
            return false;
        if (Float.floatToIntBits(this.mVariation) != Float.floatToIntBits(other.mVariation))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Bourse [mValueName=" + this.mValueName + ", mLastPrice=" + this.mLastPrice + ", mVariation=" + this.mVariation + ", mMinDay=" + this.mMinDay + ", mMaxDay=" + this.mMaxDay + ", mDateInMillis=" + this.mDateInMillis + "]";
    }
}
