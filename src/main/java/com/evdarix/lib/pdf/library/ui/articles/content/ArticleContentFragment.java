/*
 * Shows one article in a WebView by loading the article's URI with JavaScript enabled, and lets
 * the host step the text size. The article arrives through the arguments bundle that newInstance
 * fills. The zoom methods use the settings captured in onCreateView, so they may only be called
 * after the view exists, or they throw a NullPointerException.
 */
package com.evdarix.lib.pdf.library.ui.articles.content;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.data.model.summary.Article;
import com.evdarix.lib.pdf.library.core.data.model.summary.Summary;

public class ArticleContentFragment extends Fragment {
    private static final String EXTRA_ARTICLE = "EXTRA_ARTICLE";

    private WebView webView;
    private WebSettings settings;

    private Article article;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.pdf_articles_layout, container, false);

        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Arguments exist only when the fragment was built through newInstance, which this line
        // relies on.
        article = (Article) getArguments().getSerializable(EXTRA_ARTICLE);
        webView.loadUrl(article.getUri().toString());
        return webView;
    }


    public static ArticleContentFragment newInstance(Summary summary, int position) {
        ArticleContentFragment fragment = new ArticleContentFragment();
        Bundle bundle = new Bundle();
        // The position must be a valid index into the articles array, or this throws
        // ArrayIndexOutOfBoundsException.
        bundle.putSerializable(EXTRA_ARTICLE, summary.getArticles()[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void increaseTextZoom() {
        int zoomLevel = settings.getTextZoom();
        // Steps up by 10 percent with a ceiling of 200, so 100 becomes 110 and 195 becomes 200.
        zoomLevel = Math.min(zoomLevel + 10, 200);
        settings.setTextZoom(zoomLevel);
    }

    public void decreaseTextZoom() {
        int zoomLevel = settings.getTextZoom();
        // Steps down by 10 percent with a floor of 10, so 100 becomes 90 and 15 becomes 10.
        zoomLevel = Math.max(zoomLevel - 10, 10);
        settings.setTextZoom(zoomLevel);
    }

    public Article getArticle() {
        return article;
    }
}
