/*
 * Shows articles in a ViewPager under a toolbar that offers text zoom, share and an expand toggle.
 * Each action works on the current page's fragment or on the host activity. newInstance stores the
 * start position and the expand visibility as arguments, and onCreateView reads them back. The
 * host must be a PdfReaderActivity: it supplies the data cache and the share result, and it is
 * told about page selection and menu toggles.
 */
package com.evdarix.lib.pdf.library.ui.articles;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evdarix.lib.pdf.library.R;
import com.evdarix.lib.pdf.library.core.data.model.summary.Article;
import com.evdarix.lib.pdf.library.ui.articles.content.ArticleContentAdapter;
import com.evdarix.lib.pdf.library.ui.articles.content.ArticleContentFragment;
import com.evdarix.lib.pdf.library.ui.navigation.content.PdfShareResult;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;

public class ArticlesFragment extends Fragment implements ViewPager.OnPageChangeListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    // variables

    private Drawable expandIcon;
    private Drawable collapseIcon;
    private ColorDrawable blankDrawable;

    private ViewPager viewPager;
    private ArticleContentAdapter contentAdapter;
    private MenuItem expandMenuItem;

    // constructors

    public static ArticlesFragment newInstance(int position, boolean showExpand) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreateView.
        args.putInt("EXTRA_POSITION", position);
        args.putBoolean("EXTRA_SHOW_EXPAND_MENU", showExpand);
        fragment.setArguments(args);
        return fragment;
    }

    // overriden methods

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pdf_articles_fragment, container, false);
        PdfReaderActivity activity = (PdfReaderActivity) getActivity();

        // menu icon-s

        blankDrawable = new ColorDrawable(Color.TRANSPARENT);
        collapseIcon = getResources().getDrawable(R.drawable.pdf_articles_toolbar_collapse);
        expandIcon = getResources().getDrawable(R.drawable.pdf_articles_toolbar_expand);

        // menu-s

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.pdf_articles_toolbar);
        toolbar.inflateMenu(R.menu.pdf_articles_content_toolbar);
        toolbar.setNavigationOnClickListener(this);
        toolbar.setOnMenuItemClickListener(this);

        toolbar.setNavigationIcon(R.drawable.pdf_articles_toolbar_cancel);

        expandMenuItem = toolbar.getMenu().findItem(R.id.pdf_articles_toolbar_expand);
        // Share is shown only when the activity has a share result, since shareArticle sends
        // through it.
        toolbar.getMenu().findItem(R.id.pdf_articles_toolbar_share).setVisible(activity.shareResult != null);
        // Expand stays hidden unless the argument was set to true.
        expandMenuItem.setVisible(getArguments().getBoolean("EXTRA_SHOW_EXPAND_MENU", false));

        // optional article-list-menu button

        View menuButton = view.findViewById(R.id.pdf_articles_toolbar_menu);
        // Only some layouts include this button, so it may be null.
        if (menuButton != null) {
            menuButton.setOnClickListener(this);
        }

        //Main
        viewPager = (ViewPager) view.findViewById(R.id.pdf_articles_viewpager);
        contentAdapter = new ArticleContentAdapter(getChildFragmentManager(), activity.dataCache);
        viewPager.setAdapter(contentAdapter);
        // Set before the listener is attached, so the start position is not reported as a
        // selection.
        viewPager.setCurrentItem(getArguments().getInt("EXTRA_POSITION", 0));
        viewPager.setOnPageChangeListener(this);
        return view;
    }

    /**
     * Index of the visible article page.
     */
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    // private methods

    private void shareArticle(Article article) {
        Bundle args = new Bundle();
        args.putSerializable(PdfShareResult.EXTRA_SHARE_TAG, article);
        ((PdfReaderActivity) getActivity()).shareResult.send(PdfShareResult.EXTRA_SHARE_ID, args);
    }

    // listeners

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        //delegate to currentPage
        boolean consumed = false;
        int itemId = item.getItemId();
        // Item actions go to the fragment of the visible page; any id not handled here returns
        // false, meaning the click was not consumed.
        ArticleContentFragment fragment = contentAdapter.getFragment(viewPager.getCurrentItem());
        if (itemId == R.id.pdf_articles_toolbar_font_bigger) {
            fragment.increaseTextZoom();
            consumed = true;
        } else if (itemId == R.id.pdf_articles_toolbar_font_smaller) {
            fragment.decreaseTextZoom();
            consumed = true;
        } else if (itemId == R.id.pdf_articles_toolbar_share) {
            shareArticle(fragment.getArticle());
            consumed = true;
        } else if (itemId == R.id.pdf_articles_toolbar_expand) {
            ((PdfReaderActivity) getActivity()).toogleMenuState();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void onClick(View view) {
        // The list button opens the article list over the content at the current position; the
        // navigation icon and any other clicked view go back.
        if (view.getId() == R.id.pdf_articles_toolbar_menu) {
            ArticlesNavigator.showArticlesMenu((PdfReaderActivity) getActivity(), false, viewPager.getCurrentItem(), true);
        } else{
            getActivity().onBackPressed();
        }
    }

    /**
     * Passing true shows expandIcon and false shows collapseIcon, faded in from transparent over
     * 500 ms.
     */
    public void updateExpandIcon(boolean expand) {
        Drawable icon;
        if (expand) icon = expandIcon;
        else icon = collapseIcon;
        TransitionDrawable transition = crossFadeIcon(icon);
        expandMenuItem.setIcon(transition);
    }

    private TransitionDrawable crossFadeIcon(Drawable drawable) {
        TransitionDrawable crossfader = new TransitionDrawable(new Drawable[] {
                blankDrawable,
                drawable
        });
        crossfader.setCrossFadeEnabled(true);
        crossfader.startTransition(500);
        return crossfader;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Each selected index is forwarded to the activity.
     */
    @Override
    public void onPageSelected(int i) {
        ((PdfReaderActivity) getActivity()).onArticleItemSelected(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * When the position changes, ViewPager reports it through onPageSelected, which forwards it to
     * the activity.
     */
    public void setCurrentPosition(int position) {
        viewPager.setCurrentItem(position);
    }

}
