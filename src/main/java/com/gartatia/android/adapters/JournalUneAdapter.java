/*
 * Shows cursor rows as article items inflated from a layout. Each bind loads an image through
 * PicassoUtils, formats a date, and fills the category and title text from fixed column indices.
 * As a click listener, it posts the clicked TextView's text as a search on the app's event bus.
 */
package com.gartatia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.services.BusinessBus;
import com.gartatia.android.ui.views.events.SearchEvent;
import com.gartatia.android.utils.DateUtilsGartaTia;
import com.gartatia.android.utils.PicassoUtils;

public class JournalUneAdapter extends CursorAdapter implements View.OnClickListener {

    protected static final boolean DEBUG_MODE = false;

    public JournalUneAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // No parent is passed, so the inflated root gets no layout params from the inflater.
        return View.inflate(mContext, R.layout.view_item_journal_article, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ImageView sectionPicture = (ImageView) view.findViewById(R.id.journal_article_image);
        TextView sectionTitle = (TextView) view.findViewById(R.id.journal_article_category);
        TextView date = (TextView) view.findViewById(R.id.journal_article_date);
        TextView title = (TextView) view.findViewById(R.id.journal_article_title);
        ProgressBar progressCircular = (ProgressBar)  view.findViewById(R.id.progress_circular);
        View layout_image_container = view.findViewById(R.id.layout_journal_article_image);


        String imageUrl = cursor.getString(10);

        // Views are recycled, so the spinner, the image container and the scale type are reset on
        // each bind before a new image load can change them.
        progressCircular.setVisibility(View.VISIBLE);
        layout_image_container.setVisibility(View.VISIBLE);
        sectionPicture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // When setImage returns false the whole image area is hidden, leaving a text-only item.
        if ( !PicassoUtils.setImage(mContext, imageUrl, sectionPicture, context.getResources().getDimensionPixelSize(R.dimen.journal_home_une_item_image_width), progressCircular)){
            layout_image_container.setVisibility(View.GONE);
        }

        // Columns 3 and 6 are read as longs; for example, with column 6 equal to 0, the value from
        // column 3 is the one formatted below.
        long dateCreation = mCursor.getLong( 3 );
        long dateUpdate = mCursor.getLong( 6 );

        // Prefer the update date when one is set
        dateCreation = dateUpdate != 0 ? dateUpdate : dateCreation;

        String catTime = DateUtilsGartaTia.formatCategoryDate(dateCreation, mContext);
        date.setText(catTime);

        // Column 18 supplies the category label and column 5 the headline, so these indices must
        // match the query's projection.
        String categorie = cursor.getString(18);
        sectionTitle.setText(categorie);
        String articleTitle = cursor.getString(5);
        title.setText(articleTitle );
    }


    @Override
    public void onClick(View v) {
        // Only works when v is a TextView; its visible text becomes the search key.
        String key = ((TextView) v).getText().toString();
        BusinessBus.getInstance().post( new SearchEvent( key ) );
    }
}
