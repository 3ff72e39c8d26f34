/*
 * A header row for a stock market block, showing a fixed HTML title plus the date, name, last
 * price and variation of one Bourse. setData fills all fields from the model and picks the
 * variation colour and arrow icon by the sign of the variation. It has only a Context constructor,
 * so it is built in code rather than from XML.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.models.Bourse;
import com.gartatia.android.utils.GartaTiaJournalTimeUtil;

public class BourseHeaderView extends RelativeLayout {

    private final Context mContext;

    private TextView mTitleTV;
    private TextView mDateTV;
    private TextView mValueNameTV;
    private TextView mQuotingTV;
    private TextView mVariationTV;
    private ImageView mVariationImage;

    public BourseHeaderView(Context context) {
        super(context, null, 0);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.view_item_bourse_header, this);
        mDateTV = (TextView) findViewById(R.id.date);
        mTitleTV = (TextView) findViewById(R.id.title);
        mValueNameTV = (TextView) findViewById(R.id.tv_header_value_name);
        mQuotingTV = (TextView) findViewById(R.id.tv_header_quoting);
        mVariationTV = (TextView) findViewById(R.id.tv_header_variation);
        mVariationImage = (ImageView) findViewById(R.id.variation);
    }


    public void setData(Bourse bourse) {
        mTitleTV.setText(Html.fromHtml(getResources().getString(R.string.bourse_title)));
        // The pattern quotes its literal text and wraps the time in bold tags, so a time of 14:05
        // on 3 March renders as "Le 03/03 | " followed by a bold "14H05".
        mDateTV.setText(Html.fromHtml(GartaTiaJournalTimeUtil.formatDate(bourse.getDateInMillis(), "'Le' dd/MM | '<b>'HH'H'mm'</b>'")));
        mValueNameTV.setText(bourse.getValueName());
        // No plus sign is added for positive values here, unlike BourseView; a negative value
        // keeps the minus from String.valueOf.
        mVariationTV.setText(String.valueOf(bourse.getVariation()) + "%");
        // Three cases by sign: above zero is up, exactly zero is equal, and anything else,
        // including negatives, is down.
        if (bourse.getVariation() > 0) {
            mVariationTV.setTextColor(getResources().getColor(R.color.bourse_variation_up));
            mVariationImage.setBackgroundResource(R.drawable.ic_quote_up);
        } else if (bourse.getVariation() == 0) {
            mVariationTV.setTextColor(getResources().getColor(R.color.bourse_variation_equal));
            mVariationImage.setBackgroundResource(R.drawable.ic_quote_equal);
        } else {
            mVariationTV.setTextColor(getResources().getColor(R.color.bourse_variation_down));
            mVariationImage.setBackgroundResource(R.drawable.ic_quote_down);
        }

        // The last price is shown unrounded, as String.valueOf prints it.
        mQuotingTV.setText(String.valueOf(bourse.getLastPrice()));

    }
}
