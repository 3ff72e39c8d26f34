package com.gartatia.android.models;

public class BusinessResponse {

    /**
     * Constituant : Status
     */
    protected Status mStatus;

    public Status getStatus() {

        return this.mStatus;
    }

    public void setStatus(final Status iStatus) {

        this.mStatus = iStatus;

    }

    /**
     * The status is stored as given. Null is accepted here and by setStatus, so callers of
     * getStatus must allow for it.
     */
    public BusinessResponse(final Status iStatus) {

        this.mStatus = iStatus;

    }

    public enum Status {
        /**
         * Signifie la fin d'une opération / d'un service correctement effectué.
         */
        OK,

        /**
         * Signifie une erreur / un « bug » / une exception soulevée lors d'une
         * opération / d'un service.
         */
        ERROR,

        /**
         * Signifie une indisponibilité du canal de communication
         */
        NO_CONNECTIVITY,

        /**
         * Statut inconnu
         */
        UNKNOWN,
    }
}
