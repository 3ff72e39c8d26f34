/*
 * Pages a cursor four rows at a time. Each page is a RelativeLayout holding four FeedCategoryView
 * tiles, sized from the screen dimensions measured at construction. The cursor comes from the
 * constructor or from swapCursor, which also track whether the data is valid and where the id
 * column is. getCount and instantiateItem only produce pages while that state is valid.
 * destroyItem removes a page and asks each of its tiles to clean up.
 */
package com.gartatia.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gartatia.android.ui.views.FeedCategoryView;
import com.gartatia.android.utils.MathUtilsGartaTia;

public class SectionCursorPagerAdapter extends PagerAdapter implements View.OnClickListener
{
	/**
	 * Tiles per page; the layout switch below defines exactly four slots.
	 */
	private static final int ITEMS_PER_ROWS = 4;
	private final Point mScreenSize = new Point();

	protected Cursor mCursor;
	protected Context mContext;
	protected boolean mDataValid;
	protected int mRowIDColumn;
	protected static final String COLUMNS_UID = "id";
	private final String mTitreParam;


	public SectionCursorPagerAdapter(final Context context, final Cursor cursor, final String titreParam) {
		init(cursor);
		mContext = context;
		mTitreParam = titreParam;
		//set screen size
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Measured once here; every tile size below is derived from this value.
		display.getSize(mScreenSize);
	}

	public SectionCursorPagerAdapter(final Context context, final String titreParam) {
		this(context, null, titreParam);
	}

	protected void init(final Cursor c) {
		boolean cursorPresent = c != null;
		mCursor = c;
		mDataValid = cursorPresent;
		// A null cursor marks the data invalid with no id column. A non-null cursor must have an
		// id column, or getColumnIndexOrThrow throws.
		mRowIDColumn = cursorPresent ? c.getColumnIndexOrThrow(COLUMNS_UID) : -1;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	@Override
	public int getCount() {

		int size = 0;

		if (mDataValid && mCursor != null) {
			// The page count rounds up: 10 rows give ceil(10 / 4.0) = 3 pages, and the last page
			// holds rows 8 and 9 plus two empty tiles.
			size = (int) Math.ceil( (float) mCursor.getCount() / ITEMS_PER_ROWS  );
		}

		return size;
	}

	@Override
	public View instantiateItem(final ViewGroup container, final int id) {

		RelativeLayout layoutParent = null;

		if (mDataValid) {

			// The cursor must have a row at the page index itself, otherwise this throws.
			if (mCursor.moveToPosition( id ) ) {

				layoutParent = new RelativeLayout( mContext );
				FeedCategoryView feedView;

				for (int i = 0; i < ITEMS_PER_ROWS; i++) {

					feedView = new FeedCategoryView(mContext);

					//We have to move cursor's position
					int cursorPos = (id * ITEMS_PER_ROWS) + i ;

					// Tile i of page id shows row id*4+i, so page 2 tile 1 shows row 9; rows past
					// the end leave the tile empty.
					displaySection(feedView, cursorPos);

					RelativeLayout.LayoutParams layoutFeedViewParam = null;

					// The switch handles slot values 0 to 3. Each tile's id is set to its slot so
					// that later tiles can anchor to earlier ones by id within the same page.
					int idView = MathUtilsGartaTia.Mod(cursorPos, ITEMS_PER_ROWS);

					switch ( idView ) {
						case 0 : {
							feedView.setId( idView );
							// Tiles are half the screen width; slots 0 and 3 take 65% of the
							// height and slots 1 and 2 take 35%. On a 1080x1920 screen that gives
							// 540x1248 and 540x672.
							layoutFeedViewParam = new RelativeLayout.LayoutParams( (int) Math.floor( mScreenSize.x/2) , (int) Math.floor(mScreenSize.y*.65) );
							layoutFeedViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
							layoutFeedViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
							break;
						}
						case 1 : {
							feedView.setId( idView );
							layoutFeedViewParam = new RelativeLayout.LayoutParams( (int) Math.floor( mScreenSize.x/2) , (int) Math.floor(mScreenSize.y*.35) );
							layoutFeedViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
							layoutFeedViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
							break;
						}
						case 2 : {
							feedView.setId( idView );
							layoutFeedViewParam = new RelativeLayout.LayoutParams( (int) Math.floor( mScreenSize.x/2) , (int) Math.floor(mScreenSize.y*.35) );
							layoutFeedViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
							layoutFeedViewParam.addRule(RelativeLayout.BELOW,	0 );
							break;
						}
						case 3 : {
							feedView.setId( idView );
							layoutFeedViewParam = new RelativeLayout.LayoutParams( (int) Math.floor( mScreenSize.x/2) , (int) Math.floor(mScreenSize.y*.65));
							layoutFeedViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
							layoutFeedViewParam.addRule(RelativeLayout.BELOW, 1 );
							layoutFeedViewParam.addRule(RelativeLayout.RIGHT_OF, 2);
							break;
						}
					}
					feedView.setLayoutParams(layoutFeedViewParam);
					layoutParent.addView(feedView, i);

				}

				container.addView(layoutParent);
			}
			else {
				throw new IllegalStateException(
					"couldn't move cursor to position " + id);
			}
		}
		else {
			throw new IllegalStateException(
				"this should only be called when the cursor is valid");
		}

		return layoutParent;
	}

	private void displaySection(final FeedCategoryView feedView, final int position) {

		// moveToPosition moves the shared cursor, so later reads of mCursor start from this row.
		if ( position < mCursor.getCount() ) {
			mCursor.moveToPosition(position);
			feedView.setData( mCursor,  position , mTitreParam);
		}
		else {
			//if the cursor's size is not divisible by 4, we have to clean useless view first.
			feedView.removeAllViews();
		}
	}

	@Override
	public void destroyItem(final ViewGroup container, final int position, final Object object) {

		RelativeLayout view = ((RelativeLayout)object);
		container.removeView( view );

		// Each child is cast to FeedCategoryView, which holds because instantiateItem only adds
		// those.
		for (int ii = 0; ii < view.getChildCount(); ii++ ) {
			FeedCategoryView feedView = (FeedCategoryView)view.getChildAt(ii);
			feedView.cleanView();
		}
	}



	public Cursor swapCursor(final Cursor newCursor) {

		Cursor oldCursor;

		// Swapping in the same cursor returns null and skips notification. Otherwise the old
		// cursor is returned unclosed, so the caller decides whether to close it.
		if (newCursor == mCursor) {
			oldCursor = null;
		}
		else {
			oldCursor = mCursor;
			mCursor = newCursor;

			if (newCursor != null) {
				mRowIDColumn = newCursor.getColumnIndexOrThrow(COLUMNS_UID);
				mDataValid = true;
			}
			else {
				mRowIDColumn = -1;
				mDataValid = false;
			}

			notifyDataSetChanged();
		}

		return oldCursor;
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// instantiateItem returns the page layout itself as the key object.
		return view == object;
	}

	@Override
	public int getItemPosition(final Object object) {

		int position = POSITION_NONE;

		// Scans forward from the cursor's current position without rewinding, leaving the cursor
		// moved. If no column 1 value matches, POSITION_NONE makes ViewPager drop the page and
		// rebuild it.
		while ( mCursor != null && !mCursor.isAfterLast() ) {

			if ( mCursor.getString(1).equals( object ) ) {
				position =  mCursor.getPosition() ;
				break;
			} else {
				mCursor.moveToNext();
			}
		}


		return position;
	}

	@Override
	public void onClick(View v) {

	}
}
