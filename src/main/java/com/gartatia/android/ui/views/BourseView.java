/*
 * A list row for one stock value read from the cursor's current row through the Bourse model. It
 * shows the name in grey, the variation with a colour by sign, and the last price in bold white
 * with two decimals.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.models.Bourse;

public class BourseView extends RelativeLayout {

    private final Context mContext;

    private TextView mValueNameTV;
    private TextView mQuotingTV;
    private TextView mVariationTV;

    public BourseView(Context context) {
        this(context, null);
    }

    public BourseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BourseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        inflate(mContext, R.layout.view_item_bourse, this);
        mValueNameTV = (TextView) findViewById(R.id.tv_value_name);
        mQuotingTV = (TextView) findViewById(R.id.tv_quoting);
        mVariationTV = (TextView) findViewById(R.id.tv_variation);
    }


    public void setData(Cursor cursor) {
        // The Bourse is built from the row the cursor is on now, so the caller must have
        // positioned the cursor first.
        Bourse bourse = new Bourse(cursor);
        mValueNameTV.setText(bourse.getValueName());
        mValueNameTV.setTextColor(getResources().getColor(R.color.bourse_text_gray));
        if (bourse.getVariation() > 0) {
            mVariationTV.setTextColor(getResources().getColor(R.color.bourse_variation_up));
            // A plus sign is added only for positive variations; for example, 1.5 shows "+1.5%",
            // and -0.3 shows "-0.3%" with the minus from String.valueOf.
            mVariationTV.setText("+"+String.valueOf(bourse.getVariation()) +"%");
        } else if (bourse.getVariation() == 0) {
            mVariationTV.setTextColor(getResources().getColor(R.color.bourse_variation_equal));
            mVariationTV.setText(String.valueOf(bourse.getVariation())+"%");
        } else {
            mVariationTV.setTextColor(getResources().getColor(R.color.bourse_variation_down));
            mVariationTV.setText(String.valueOf(bourse.getVariation())+"%");
        }

        // The default locale is used, so 12.345 may show as "12.35" or "12,35" depending on the
        // device language.
        mQuotingTV.setText(String.format("%.2f", bourse.getLastPrice()));
        mQuotingTV.setTypeface(null, Typeface.BOLD);

        mQuotingTV.setTextColor(getResources().getColor(R.color.white));

    }
}
