package com.gartatia.android.models;

public class Semantic {

    private String mFirstTag;
    private String mSecondTag;

    /**
     * Number of tags set, 0 to 2. addSemanticTag fills mFirstTag at 0 and mSecondTag at 1.
     */
    private int mNumberTag = 0;

    /**
     * Empty constructor
     */
    public Semantic() {
    }

    /**
     * Add a tag to the semantic, ignored once two tags are set
     */
    public void addSemanticTag(String pTag) {
        if (mNumberTag == 0) {
            mFirstTag = pTag;
            mNumberTag++;
        } else if (mNumberTag == 1) {
            mSecondTag = pTag;
            mNumberTag++;
        }
    }

    /**
     * Remove the last tag
     */
    public void removeSemantic() {
        // The last tag is cleared so applySemanticToFeed no longer passes it on.
        if (mNumberTag == 2) {
            mSecondTag = null;
            mNumberTag--;
        } else if (mNumberTag == 1) {
            mFirstTag = null;
            mNumberTag--;
        }
    }

    /**
     * Remove all tag in this semantic
     */
    public void removeAllSemantic() {
        // Both tag fields are cleared and the count goes back to 0.
        mFirstTag = null;
        mSecondTag = null;
        mNumberTag = 0;
    }

    /**
     * Apply the current semantic to a feed
     */
    public void applySemanticToFeed(Feed pFeed) {
        // Both fields are passed whatever the count. A tag never set is passed as null.
        pFeed.setPrimaryTag(mFirstTag);
        pFeed.setSecondaryTag(mSecondTag);
    }

    /**
     * Return true if this semantic holds two tags, otherwise false
     */
    public boolean isFull() {
        return (mNumberTag == 2);
    }
}
