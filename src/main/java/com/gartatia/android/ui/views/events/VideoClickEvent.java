/*
 * Bundles a clicked video's id, title and link with no setters; the constructor takes the id
 * before the title.
 */
package com.gartatia.android.ui.views.events;

public class VideoClickEvent {
    private String mTitle;
    private String mId;
    private String mLink;

    public VideoClickEvent(String id, String title, String link){
        mId = id;
        mTitle = title;
        mLink = link;
    }

    public String getId(){
        return mId;
    }

    public String getTitle(){

        return mTitle;
    }

    public String getLink(){

        return mLink;
    }
}
