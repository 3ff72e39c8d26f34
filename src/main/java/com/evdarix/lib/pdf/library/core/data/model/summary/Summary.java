/*
 * Loads a product's summary.plist and indexes its table of contents. The constructor walks
 * sections, toc and items, wraps each item whose collection is articles in an Article, and fills
 * every lookup map in the same pass, keyed by the article's position in the articles list.
 * Articles read their data back through getPlist, so plist is assigned before any Article is
 * built.
 */
package com.evdarix.lib.pdf.library.core.data.model.summary;

import android.net.Uri;

import com.evdarix.foundation.Product;
import com.evdarix.lib.pdf.library.core.data.xmlwise.PlistParser;
import com.evdarix.lib.pdf.library.utils.PDFLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Summary {
    protected static final String TAG = Summary.class.getName() + "_TAG";

    protected Product product;
    protected Map<String,Object> plist;
    protected List<Article> articles = new ArrayList<Article>();
    /**
     * Maps a first page to every article starting on it, in table-of-contents order.
     */
    protected Map<Integer, ArrayList<Article>> articlesByFirstPage = new HashMap<Integer, ArrayList<Article>>();
    protected Map<String,Integer> indexByMid = new HashMap<String,Integer>();
    /**
     * Maps a first page only to the earliest article starting there.
     */
    protected Map<Integer,Integer> articleIndexByPage = new HashMap<Integer,Integer>();
    /**
     * Maps an article's position to its first page minus one.
     */
    protected Map<Integer,Integer> startPageByIndex = new HashMap<Integer,Integer>();

    public Summary(Product product){
        this.product = product;
        try {
            plist = PlistParser.parse(this.product.getUri().getPath() + "/summary/summary.plist");
            Map<String,Object> tocMap = (Map<String,Object>) ((Map<String,Object>) plist.get("sections")).get("toc");
            ArrayList<Map<String,Object>> items = (ArrayList<Map<String,Object>>)tocMap.get("items");
            for (Map<String,Object> item : items) {
                if (item.get("collection").equals("articles")) {
                    Article article = new Article(this, (String)item.get("name"));
                    articles.add(article);
                    // Positions match getArticles order; two items both starting on page 3, at
                    // positions 0 and 1, give articlesByFirstPage 3 -> [both] while
                    // articleIndexByPage keeps 3 -> 0.
                    int index = articles.size()-1;
                    indexByMid.put(article.getMid(),index);
                    if(!articlesByFirstPage.containsKey(article.getFirstPage())){
                        articlesByFirstPage.put(article.getFirstPage(),new ArrayList<Article>());
                    }
                    if(!articleIndexByPage.containsKey(article.getFirstPage())){
                        articleIndexByPage.put(article.getFirstPage(),index);
                    }
                    // A first page of 5 is stored as 4, and an article with no pages stores -2.
                    startPageByIndex.put(index,article.getFirstPage()-1);
                    articlesByFirstPage.get(article.getFirstPage()).add(article);
                }
            }
        } catch (Throwable t) {
            PDFLog.e(TAG, t.getMessage());
        }
    }

    public Integer getStartPage(int index){
        return startPageByIndex.get(index);
    }

    public Integer getArticleIndexForPage(int index){
        return articleIndexByPage.get(index);
    }

    public Map<String,Object> getPlist(){
        return plist;
    }

    public int getIndexByMid(String mid){
        return indexByMid.containsKey(mid) ? indexByMid.get(mid) : -1;
    }

    public boolean hasArticles(){
        return articles.size() > 0;
    }

    public Article[] getArticles(){
        return articles.toArray(new Article[articles.size()]);
    }

    public Uri getSummaryUri(){
        return Uri.parse(product.getUri().getPath() + "/summary");
    }
}
