/*
 * Gives a typed view of one article entry in a Summary, found by its mid. Each getter goes through
 * getData, which looks the mid up under the articles dictionary of the Summary's parsed plist on
 * every call, so nothing is cached and the plist must be loaded first.
 */
package com.evdarix.lib.pdf.library.core.data.model.summary;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Article implements Serializable {
    protected static final String TAG = Article.class.getName() + "_TAG";

    private Summary mSummary;
    private String mMid;

    public Article(Summary summary, String mid){
        mMid = mid;
        mSummary = summary;
    }

    public String getMid(){
        return mMid;
    }

    public Summary getSummary(){
        return mSummary;
    }

    public Map<String,Object> getData(){
        Map<String,Object> map = (Map<String,Object>) mSummary.getPlist().get("articles");
        return (Map<String,Object>) map.get(mMid);
    }

    public String getAbbrev(){
        return (String) getData().get("abbrev");
    }

    public String getTitle(){
        return (String) getData().get("title");
    }

    public String getRubric(){
        return (String) getData().get("rubric");
    }

    public Integer[] getPages(){
        List<Integer> pageList = (List) getData().get("pages");
        return pageList.toArray(new Integer[pageList.size()]);
    }

    /**
     * Pages keep plist order, so pages [4, 5, 6] give 4 here and 6 from getLastPage; both return
     * -1 when the list is empty.
     */
    public int getFirstPage(){
        Integer[] pages = getPages();
        return pages.length == 0 ? -1 : pages[0];
    }

    public int getLastPage(){
        Integer[] pages = getPages();
        return pages.length == 0 ?  -1 : pages[pages.length -1];
    }

    public Uri getUri(){
        return Uri.parse("file://" + new File(mSummary.getSummaryUri().getPath(), (String) getData().get("href")).getAbsolutePath());
    }
}
