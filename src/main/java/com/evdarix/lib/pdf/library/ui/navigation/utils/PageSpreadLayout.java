package com.evdarix.lib.pdf.library.ui.navigation.utils;

/**
 * Maps display positions to page indices, pairing pages into spreads in landscape or double page
 * mode.
 */
public class PageSpreadLayout
{
    /**
     * The total number of pages
     */
    private int totalPages = 0;

    /**
     * The resulting number of pages according to configuration
     */
    private int pageCount;

    /**
     * Flag indicating if the first page should be displayed alone or it should be displayed with the next one
     */
    private boolean singleFirstPage = false;

    /**
     * Flag indicating if the need of double page even if we are in portrait mode
     */
    private final boolean doublePageMode;

    /**
     * Flag indicating if the layout is displayed in landscape or portrait mode
     */
    private final boolean landscapeMode;

    /**
     * Constructor
     */
    public PageSpreadLayout(boolean doublePageMode, boolean landscapeMode)
    {
        this.doublePageMode = doublePageMode;
        this.landscapeMode = landscapeMode;
    }

    /**
     * Constructor (total pages, double page mode, single first page, landscape mode)
     */
    public PageSpreadLayout(int totalPages, boolean doublePageMode, boolean singleFirstPage, boolean landscapeMode)
    {
        this(doublePageMode, landscapeMode);
        // Must be set before setTotalPages, because the page count computed there reads it.
        this.singleFirstPage = singleFirstPage;
        setTotalPages(totalPages);
    }

    /**
     * Set the single first page flag
     */
    public void setSingleFirstPage(boolean singleFirstPage)
    {
        // Does not recompute the page count; call setTotalPages afterwards for the flag to take
        // effect.
        this.singleFirstPage = singleFirstPage;
    }

    /**
     * Set the total pages
     */
    public void setTotalPages(int totalPages)
    {
        this.totalPages = totalPages;

        // This is the only place the page count is recomputed; with the two-argument constructor
        // it stays 0 until this is called.
        updatePageCount(landscapeMode);
    }

    /**
     * Compute the page count according to the double page and first page parameters
     */
    private void computePageCount()
    {
        int n = 2;
        if (singleFirstPage)
            n = 1;

        // Integer division truncates. For 10 pages this gives 2 + 4 = 6 positions, or 1 + 4 = 5
        // when the first page is single. With zero pages the count is still 1.
        pageCount = n + (totalPages - n)/2;
    }

    /**
     * Update the page count
     */
    private void updatePageCount(boolean landscapeMode)
    {
        // in landscape, we display spreads, and the page count changes
        if (landscapeMode)
        {
            computePageCount();
        }
        // in portrait, spreads are only displayed in double page mode
        else
        {
            if (doublePageMode)
            {
                computePageCount();
            }
            else
            {
                // Portrait without double page mode uses one page per position.
                pageCount = totalPages;
            }
        }
    }

    /**
     * Get the count according to double page mode
     */
    public int getPageCount()
    {
        return pageCount;
    }

    public int[] getPageIndices(int position)
    {
        // position zero is the first page alone, the following positions map to the pages (1, 2), (3, 4) and so on
        int[] pageIndices;

        if (position == 0)
        {
            pageIndices = new int[1];
            pageIndices[0] = position;
        }

        else
        {
            // Position p above zero starts at page 2p-1, so position 3 gives pages 5 and 6.
            int pageIndex = position * 2 - 1;

            // last page with single page
            if (position == pageCount - 1 && !singleFirstPage)
            {
                pageIndices = new int[1];
                pageIndices[0] = pageIndex;
            }

            // default case
            else
            {
                pageIndices = new int[2];
                pageIndices[0] = pageIndex;
                pageIndices[1] = pageIndex + 1;
            }

        }
        return pageIndices;
    }
    
    public int toSpreadIndex(int pageIndex)
    {
        // In double page mode, one spread contains two pages
        // The spread index is the rounded half of the page index
        if (pageIndex != 0 && doublePageMode)
        {
            // Rounds half up: page 1 gives 1, page 3 gives 2, page 4 gives 2. Page 0 stays 0.
            pageIndex = (int) Math.round(pageIndex / 2.0);
        }
        return pageIndex;
    }

    public int toSpreadIndexRoundUp(int pageIndex)
    {
        // Outside double page mode, the spread index is the half of the page index, rounded up
        if (pageIndex != 0 && !doublePageMode)
        {
            // Rounds up, and only outside double page mode: page 3 gives 2, page 4 gives 2. Page 0
            // stays 0.
            pageIndex = (int) Math.ceil(pageIndex / 2.0);
        }
        return pageIndex;
    }

    /**
     * Get the page indices if not double page at the specified spread index
     */
    public int[] getPageIndicesIfNotDouble(int spreadIndex)
    {
        int[] pageIndices;
        if (spreadIndex == 0)
        {
            pageIndices = new int[1];
            pageIndices[0] = spreadIndex;
        }

        else if (!doublePageMode)
        {
            int pageIndex = spreadIndex * 2 - 1;

            // last page with single page
            if (spreadIndex == pageCount - 1 && !singleFirstPage)
            {
                pageIndices = new int[1];
                pageIndices[0] = pageIndex;
            }

            // default case
            else
            {
                pageIndices = new int[2];
                pageIndices[0] = pageIndex;
                pageIndices[1] = pageIndex + 1;
            }
        }

        else
        {
            // In double page mode, the spread index is used directly as the single page index.
            pageIndices = new int[1];
            pageIndices[0] = spreadIndex;
        }

        return pageIndices;
    }

    /**
     * Get the page indices if double page at the specified spread index
     */
    public int[] getPageIndicesIfDouble(int spreadIndex)
    {
        int[] pageIndices;

        if (!doublePageMode)
        {
            // Outside double page mode, each index is a single page.
            pageIndices = new int[1];
            pageIndices[0] = spreadIndex;
        }
        else if (spreadIndex == 0)
        {
            pageIndices = new int[1];
            pageIndices[0] = spreadIndex;
        }
        else
        {
            int pageIndex = spreadIndex * 2 - 1;

            // last page with single page
            if (spreadIndex == pageCount - 1 && !singleFirstPage)
            {
                pageIndices = new int[1];
                pageIndices[0] = pageIndex;
            }

            // default case
            else
            {
                pageIndices = new int[2];
                pageIndices[0] = pageIndex;
                pageIndices[1] = pageIndex + 1;
            }
        }

        return pageIndices;
    }
}
