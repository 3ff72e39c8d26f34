/*
 * Shows one PDF page, or two pages side by side, in a zoomable photo view. The superclass draws
 * low-resolution page bitmaps, and this class overlays high-resolution tiles when zoomed in.
 * onMatrixChanged tells panning from zooming and debounces follow-up work onto the scale, tiling
 * and box worker threads. rebuildTiles lays a grid of TileInfo per page at that page's integer
 * zoom into pendingTiles. Each onDraw refreshes every page's visible window, draws older tiles
 * from tilesByKey beneath the current ones, and queues missing tiles through pendingKeys, which
 * onImageLoaded and onImageFailed advance. The host context must be a PdfReaderActivity, and
 * setViewPagerPosition must run before sizing or drawing.
 */
package com.evdarix.lib.pdf.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evdarix.lib.pdf.library.core.data.model.boxes.BoxType;
import com.evdarix.lib.pdf.library.core.data.model.boxes.ContentBox;
import com.evdarix.lib.pdf.library.core.data.model.boxes.PageBoxes;
import com.evdarix.lib.pdf.library.core.data.model.material.Page.PageBundle;
import com.evdarix.lib.pdf.library.core.image.CachedImageSource;
import com.evdarix.lib.pdf.library.core.image.PdfImageSource;
import com.evdarix.lib.pdf.library.core.image.cache.BitmapCache;
import com.evdarix.lib.pdf.library.core.image.core.ImageCallback;
import com.evdarix.lib.pdf.library.core.image.core.ImageConsumer;
import com.evdarix.lib.pdf.library.core.others.TileInfo;
import com.evdarix.lib.pdf.library.core.others.TileRenderRequest;
import com.evdarix.lib.pdf.library.core.others.TileRenderTask;
import com.evdarix.lib.pdf.library.core.thread.WorkerThread;
import com.evdarix.lib.pdf.library.core.thread.WorkerThreadType;
import com.evdarix.lib.pdf.library.ui.articles.loader.ArticleProgressDrawer;
import com.evdarix.lib.pdf.library.ui.display.PhotoGestureListener;
import com.evdarix.lib.pdf.library.ui.display.ZoomListener;
import com.evdarix.lib.pdf.library.ui.display.image.PagePhotoView;
import com.evdarix.lib.pdf.library.ui.navigation.host.PdfReaderActivity;
import com.evdarix.lib.pdf.library.ui.navigation.views.CircularProgressDrawer;
import com.evdarix.lib.pdf.library.utils.ParcelBooleans;
import com.evdarix.lib.pdf.library.utils.PDFLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Serves as the ImageCallback for its own tile renders, as a ZoomListener for scale steps and as
 * the matrix listener of the attacher; that listener is registered only while attached.
 */
public class PdfTiledView extends PagePhotoView implements ImageCallback, ZoomListener, PhotoViewAttacher.OnMatrixChangedListener {
    /**
     * Snapshot of the 3x3 image matrix, refreshed at the start of onMatrixChanged; MTRANS_X and
     * MTRANS_Y give the on-screen offset of the content and are read by onDraw, getYStart and
     * computeScales.
     */
    float[] matrixValues;
    BitmapCache memoryCache;
    PdfImageSource pdfBitmapLoader;
    /**
     * Current tile grid for all pages, replaced wholesale by rebuildTiles and walked every frame
     * by drawTiles; copy-on-write, so one drawTiles pass iterates a fixed snapshot even if the
     * contents are replaced meanwhile.
     */
    CopyOnWriteArrayList<TileInfo> pendingTiles = new CopyOnWriteArrayList<>();
    /**
     * Earlier tiles kept under the current grid; drawTiles drops entries whose bounds leave the
     * visible window or whose bitmap is no longer cached.
     */
    Map<String, TileInfo> tilesByKey = new ConcurrentHashMap<>();
    /**
     * Render tasks waiting behind the head of pendingKeys, stored under their tile key so
     * cancelTile can drop them.
     */
    Map<String, Runnable> pendingRunnables = new HashMap<>();
    /**
     * Zoom per page index, the index into viewPagerPositions; rebuildTiles needs an entry for
     * every page and truncates it to an int.
     */
    Map<Integer, Double> scaleByPage = new HashMap<>();
    /**
     * Visible page height divided by the computed page height, per page index; filled by
     * computeScales, and an empty map means the scales are not known yet.
     */
    Map<Integer, Double> scaleStartByPage = new HashMap<>();
    Runnable drawRunnable = new TileRefreshRunnable(this);
    WorkerThread tiledWorker;
    /**
     * Positions of the pages shown side by side; its length is the page count and sizes every
     * per-page array.
     */
    int[] viewPagerPositions;
    /**
     * True while the content is panned at a constant size; redraws from loaded tiles are skipped
     * meanwhile.
     */
    boolean moving = false;
    private HashMap<Integer, CachedImageSource> pdfBitmapSource;
    private ArticleProgressDrawer articleLoader;
    /**
     * Set by requestYStartCheck so that the next matrix change runs one scale check and the
     * activity's checkYStart.
     */
    private boolean pendingYStart;
    private int[] contentPositions;
    private List<String> pageKeys;
    public Runnable scaleStartRunnable = new ClearAndReloadRunnable(this);
    private Paint paint2;
    private Runnable scaleCheckRunnable = new ScaleUpdateRunnable(this);
    /**
     * Edge length, in bitmap pixels, of one rendered tile, read from the activity in initViews.
     */
    private int tileSize;
    /**
     * FIFO of tile keys waiting to render; only the head's task was posted to tiledWorker
     * directly.
     */
    private ConcurrentLinkedQueue<String> pendingKeys;
    private double[] pageHeights;
    /**
     * Content rect from the last size change; onMatrixChanged compares new rects with it to tell
     * panning from zooming.
     */
    private RectF last = new RectF();
    private WorkerThread scaleWorker;
    /**
     * Remembers a scale check that was requested before scaleStartByPage had entries, so that
     * layoutBitmaps can run it later.
     */
    private boolean pendingScaleCheck;
    /**
     * Visible window of each page in view units, rewritten in place by getTileScreenRect.
     */
    private RectF[] tileRects;
    private Rect srcRect;
    private TileRenderRequest tileTaskFactory;
    private Runnable matrixRefreshRunnable = new TileMovingEndRunnable(this);
    private int viewHeight;
    private Rect dirtyRect;
    private int viewWidth;
    /**
     * Gate for rebuildTiles; onDraw turns it off when this view no longer shows the activity's
     * current page.
     */
    private boolean rendererEnabled = false;
    private Rect tmpRect;
    private Paint blackPaint;
    private CircularProgressDrawer overlay;
    /**
     * Tiles of the current frame whose bitmaps are cached; drawLoadedTiles draws them last.
     */
    private List<TileInfo> mTiles;
    private List<ContentBox> articleBoxes;
    private PageBoxes[] blocksFile;
    /**
     * One page's share of the view width, for example 540 for a 1080 pixel view showing two pages.
     */
    private int pageWidth;
    private float aspectRatio;
    /**
     * Where the left page ends: pageWidth minus the horizontal translation at the time of
     * computeScales. Left-page tiles are cut off there.
     */
    private float contentWidth;
    private WorkerThread boxWorker;
    /**
     * Screen-pixel shift applied to right-page tiles; -1 until layoutTile measures it after
     * rebuildTiles resets it.
     */
    private int pageTranslation;
    private Runnable boxRunnable = new MatrixUpdateRunnable(this);
    private PageBundle[] ldPageBundles;
    private String[] ldSrc;
    private RectF[] pageRects;

    public PdfTiledView(Context context) {
        super(context);
        initViews();
    }

    public PdfTiledView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews();
    }

    public PdfTiledView(Context context, AttributeSet attr, int i) {
        super(context, attr, i);
        initViews();
    }

    /**
     * Workers are fetched again on every attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initWorkers();
        setOnMatrixChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnMatrixChangeListener(null);
    }

    /**
     * Equalises the first two pages of a spread. Two landscape pages are matched on width and two
     * portrait pages on height, by rescaling the wider or taller page to the other's size; on a
     * tie page1 is the one rescaled. Mixed orientations and single pages are left unchanged.
     * Afterwards a TiledViewLoadRunnable is posted to the UI handler.
     */
    private void resizePages() {
        Rect pageRect = new Rect(0, 0, 0, 0);

        if (ldPageBundles.length > 1) {

            PageBundle page1 = ldPageBundles[0];
            PageBundle page2 = ldPageBundles[1];
            if (page1.landscape && page2.landscape) {
                if (page1.width < page2.width) {
                    scaleByWidth(pageRect, page1, page2);
                } else {
                    scaleByWidth(pageRect, page2, page1);
                }
                PDFLog.e("DEBUG", "resized cas 1=" + pageRect.width() + "/" + pageRect.height());
            } else if (!page1.landscape && !page2.landscape) {
                if (page1.height < page2.height) {
                    scaleByHeight(pageRect, page1, page2);
                } else {
                    scaleByHeight(pageRect, page2, page1);
                }
                PDFLog.e("DEBUG", "resized cas 4=" + pageRect.width() + "/" + pageRect.height());
            }
        }
        // getHandler is null while detached, and then nothing is posted.
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new TiledViewLoadRunnable(this));
        }
    }

    /**
     * Passes dest's size and the target width from pageBundle to scaleToWidth, then adopts the
     * size it wrote into pageRect; pageBundle itself is not changed.
     */
    private void scaleByWidth(Rect pageRect, PageBundle pageBundle, PageBundle destPageBundle) {
        ParcelBooleans.scaleToWidth(pageRect, destPageBundle.width, destPageBundle.height, pageBundle.width);
        destPageBundle.width = pageRect.width();
        destPageBundle.height = pageRect.height();
    }

    private void logBundle(PageBundle pageBundle, String message) {
        PDFLog.e("DEBUG", "[" + viewPagerPositions[0] + "]"
                + message + "=" + pageBundle.width
                + "/" + pageBundle.height);
    }

    /**
     * Height counterpart of scaleByWidth: dest takes the size that scaleToHeight writes into
     * pageRect for pageBundle's height, with debug logs before and after.
     */
    private void scaleByHeight(Rect pageRect, PageBundle pageBundle, PageBundle
            destPageBundle) {
        ParcelBooleans.scaleToHeight(pageRect, destPageBundle.width, destPageBundle.height, pageBundle.height);
        logBundle(pageBundle, "source");
        logBundle(destPageBundle, "dst before");

        destPageBundle.width = pageRect.width();
        destPageBundle.height = pageRect.height();

        logBundle(destPageBundle, "dst after");
    }


    /**
     * The tile task factory receives the memoryCache and tileSize held at this moment, so
     * setMemoryCache must run first for the factory to get the cache.
     */
    public void setPdfBitmapLoader(PdfImageSource pdfBitmapLoader) {
        this.pdfBitmapLoader = pdfBitmapLoader;
        tileTaskFactory = new TileRenderRequest(this.pdfBitmapLoader, memoryCache, tileSize, tileSize);
    }

    public void setupPaints() {
        if (pdfBitmapLoader != null) {
            resizePages();
        }
    }

    @Override
    public void onImageLoaded(String key, Bitmap bitmap, RectF screenRect) {
        onTileLoaded(key);
        if (!moving) {
            screenRect.roundOut(dirtyRect);
            if (pageTranslation != -1) {
                dirtyRect.inset(-this.pageTranslation, -this.pageTranslation);
            }
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onImageFailed(String key) {
        onTileLoaded(key);
    }

    /**
     * Removes the finished key and hands the new head of pendingKeys, if there is one, to a
     * TileRemoveRunnable on the UI thread. While detached nothing happens, and the key stays
     * queued.
     */
    private void onTileLoaded(String key) {
        Handler handler = getHandler();
        if (handler != null) {
            pendingKeys.remove(key);
            String nextKey = pendingKeys.peek();
            if (!TextUtils.isEmpty(nextKey)) {
                handler.post(new TileRemoveRunnable(this, nextKey));
            }
        }
    }

    /**
     * The context must be a PdfReaderActivity because the tile size comes from it; zoom is limited
     * to 1 through 10, with 5 as the medium step.
     */
    private void initViews() {
        articleLoader = new ArticleProgressDrawer();
        articleLoader.attach(this);
        articleLoader.setProgress(0);

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setAntiAlias(true);

        paint2 = new Paint();
        paint2.setAntiAlias(true);

        overlay = new CircularProgressDrawer();
        overlay.attachToView(this);
        overlay.setProgress(0);

        pendingYStart = false;
        matrixValues = new float[9];
        pageKeys = new ArrayList<>();
        mTiles = new ArrayList<>();
        articleBoxes = new ArrayList<>();

        srcRect = new Rect();
        dirtyRect = new Rect();
        tmpRect = new Rect();

        setOnDoubleTapListener(new PhotoGestureListener((PhotoViewAttacher) getIPhotoViewImplementation(), this));


        tileSize = ((PdfReaderActivity) getContext()).mBitmapTulleSize;
        pendingKeys = new ConcurrentLinkedQueue<>();
        initWorkers();
        setMaximumScale(10);
        setMediumScale(5);
        setMinimumScale(1);

    }

    /**
     * Fetches the three workers from the activity by type; scale checks, tile renders and box
     * updates are each posted to their own worker.
     */
    private void initWorkers() {
        scaleWorker = ((PdfReaderActivity) getContext()).getWorkerThread(WorkerThreadType.SCALE_COMPUTE);
        tiledWorker = ((PdfReaderActivity) getContext()).getWorkerThread(WorkerThreadType.TILED_RENDERING);
        boxWorker = ((PdfReaderActivity) getContext()).getWorkerThread(WorkerThreadType.BOX_COMPUTE);
    }

    /**
     * Forgets queued keys and deferred tasks; a task already posted to tiledWorker is not
     * withdrawn here.
     */
    final void clearPending() {
        pendingKeys.clear();
        pendingRunnables.clear();
    }

    public void setMemoryCache(BitmapCache memoryCache) {
        this.memoryCache = memoryCache;
    }

    @Override
    public void onScaleChanged(double newScale) {
        if (newScale == getMinimumScale()) {
            clearTiles();
        }
    }

    public void clearTiles() {
        tilesByKey.clear();
        pendingTiles.clear();
        clearPending();
    }

    /**
     * Largest top, in view units, among the pages' visible windows; 0 when no page is loaded.
     */
    public float getYPosition() {
        float maxTop = 0;
        for (int index = 0; index < viewPagerPositions.length; ++index) {
            RectF screenRect = getTileScreenRect(index);
            if (screenRect != null) {
                maxTop = Math.max(screenRect.top, maxTop);
            }
        }
        return maxTop;
    }

    public float getYStart() {
        // Screen offset of the content's top edge, clamped to 0 when the content is scrolled above
        // the view.
        return Math.max(0, matrixValues[Matrix.MTRANS_Y]);
    }

    /**
     * Must run before the view is sized or drawn: onSizeChanged divides by the page count, and
     * every per-page array is allocated here.
     */
    public void setViewPagerPosition(int[] viewPagerPositions) {
        this.viewPagerPositions = viewPagerPositions;
        pageHeights = new double[viewPagerPositions.length];
        tileRects = new RectF[viewPagerPositions.length];
        pageRects = new RectF[viewPagerPositions.length];
        for (int i = 0; i < this.viewPagerPositions.length; i++) {
            tileRects[i] = new RectF();
            pageRects[i] = new RectF();
        }
    }

    public void setLdSrc(String[] ldSrc) {
        this.ldSrc = ldSrc;
    }

    public void setLdPageBundle(PageBundle[] ldPageBundles) {
        this.ldPageBundles = ldPageBundles;
    }

    public void setPdfBitmapSource(HashMap<Integer, CachedImageSource> pdfBitmapSource) {
        this.pdfBitmapSource = pdfBitmapSource;
    }

    /**
     * Only sets a flag; the check itself happens on the next onMatrixChanged.
     */
    public void requestYStartCheck() {
        pendingYStart = true;
    }

    /**
     * Builds each page's tile grid from its integer zoom. A tile covers tileSize/zoom view units,
     * and rows span viewHeight while columns span pageWidth. With tileSize 256, zoom 3, viewHeight
     * 1000 and pageWidth 540, ts is 85, giving 12 rows by 7 columns, 84 tiles. index keeps
     * counting across pages, so the right page's first tile is number 84.
     */
    final void rebuildTiles() {
        if (rendererEnabled) {
            synchronized (this) {
                pendingTiles.clear();
                // Resetting to -1 makes layoutTile measure the right page's shift again for the
                // new grid.
                pageTranslation = -1;

                int orientation = getResources().getConfiguration().orientation;

                List<TileInfo> tiles = new ArrayList<>();
                int index = 0;

                for (int i = 0; i < viewPagerPositions.length; i++) {
                    // Right-page tiles carry the rounded end of the left page as their offset;
                    // layoutTile removes it when locating the tile inside its bitmap.
                    int adjustTranslationX = i == 0 ? 0 : (int) (contentWidth + 0.5f);

                    int pagePosition = contentPositions[i];
                    int zoom1 = scaleByPage.get(i).intValue();
                    // A zoom below 1 truncates to 0 and would divide by zero, so such a page gets
                    // no tiles.
                    if (zoom1 != 0) {
                        int ts = (int) (tileSize / zoom1);
                        int tileRowCount = (int) Math.ceil(viewHeight / (double) ts);
                        int tileColumnCount = (int) Math.ceil(pageWidth / (double) ts);

                        for (int row = 0; row < tileRowCount; ++row) {
                            for (int col = 0; col < tileColumnCount; ++col) {
                                int viewPosition = viewPagerPositions[i];
                                CachedImageSource imageSource = pdfBitmapSource.get(viewPosition);
                                TileInfo tile = new TileInfo(orientation, viewPosition, pagePosition,
                                        i, index + row * tileColumnCount + col, zoom1,
                                        scaleStartByPage.get(i), imageSource);
                                tile.setCallback(this);
                                tile.setOffset(adjustTranslationX);
                                tile.updateBounds(col, row, ts, pageWidth, viewHeight);
                                tiles.add(tile);
                            }
                        }

                        index += tileRowCount * tileColumnCount;
                    }
                }
                pendingTiles.addAll(tiles);
                postInvalidateOnAnimation();
            }
        }
    }


    public void setContentPosition(int[] contentPosition) {
        this.contentPositions = contentPosition;
    }

    /**
     * Does nothing once computeScales has stored a scale for at least one page.
     */
    public void requestScaleIfNeeded() {
        if (scaleStartByPage.size() == 0) {
            computeScales();
        }
    }

    /**
     * Removing before posting keeps a single pending scaleStartRunnable on tiledWorker.
     */
    public void restartScaleStart() {
        tiledWorker.removeCallback(scaleStartRunnable);
        tiledWorker.post(scaleStartRunnable);
    }

    /**
     * Debounces scaleCheckRunnable by 50 ms. Without known scales the check is only remembered in
     * pendingScaleCheck, for layoutBitmaps to pick up.
     */
    public void scheduleScaleCheck() {
        scaleWorker.removeCallback(scaleCheckRunnable);
        if (scaleStartByPage.size() == 0) {
            pendingScaleCheck = true;
        } else {
            pendingScaleCheck = false;
            scaleWorker.postDelayed(scaleCheckRunnable, 50);
        }
    }

    @Override
    public void onMatrixChanged(RectF rect) {
        getImageMatrix().getValues(matrixValues);

        if (pendingYStart) {
            scheduleScaleCheck();
            pendingYStart = false;
            ((PdfReaderActivity) getContext()).checkYStart();
        }

        // The first rect only becomes the reference.
        if (last.isEmpty()) {
            last.set(rect);
        } else if (ParcelBooleans.haveSameSize(rect, last)) {
            if (!moving) {
                moving = true;
                // last holds the rect from the last size change, so onTileMoving fires only if the
                // content actually moved away from it.
                if (!ParcelBooleans.rectsEqual(last, rect)) {
                    ((PdfReaderActivity) getContext()).onTileMoving(moving);
                }
            }
            scaleWorker.removeCallback(matrixRefreshRunnable);
            scaleWorker.postDelayed(matrixRefreshRunnable, 60);
            scheduleBoxUpdate();
        } else {
            last.set(rect);
            scheduleScaleCheck();
            moving = false;
            ((PdfReaderActivity) getContext()).onTileScaling();
        }
    }

    void onTileCancelled(String key) {

    }

    /**
     * True only when every page has a loaded, non-empty visible window; true as well when there
     * are no pages.
     */
    final boolean allScreenRectsValid() {
        for (int i = 0; i < viewPagerPositions.length; ++i) {
            RectF screenRect = getTileScreenRect(i);
            PDFLog.e("PDF_IMAGE_TAG", "generate index=" + i + " screenRect=" + screenRect);
            if (screenRect == null || screenRect.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears scaleStartByPage, then refills it page by page, stopping at the first page without a
     * visible window, which can leave the map partly filled. Each ratio is the window height over
     * the value computeScale returns at scale 1.0, stored as the page height: a 900 unit window
     * over 600 gives 1.5.
     */
    final void computeScales() {
        scaleStartByPage.clear();

        for (int i = 0; i < viewPagerPositions.length; ++i) {
            RectF screenRect = getTileScreenRect(i);
            PDFLog.e("PDF_IMAGE_TAG", "generate index=" + i + " screenRect=" + screenRect);
            if (screenRect == null || screenRect.isEmpty()) {
                return;
            }

            int viewPosition = viewPagerPositions[i];
            CachedImageSource imageSource = pdfBitmapSource.get(viewPosition);
            ImageConsumer callback = imageSource.getCallback();
            double scale = pdfBitmapLoader.computeScale(callback, contentPositions[i], 1.0);
            double pageHeight = viewPagerPositions[i] == 1 ? scale : scale;
            pageHeights[i] = pageHeight;

            scaleStartByPage.put(i, screenRect.height() / pageHeight);

            PDFLog.e("#1", "[" + i + "]scaleStartList="
                    + scaleStartByPage.get(i)
                    + " pageHeight=" + pageHeight
                    + " screenRect Height=" + screenRect.height());
        }

        // Reached only when every page succeeded; with pageWidth 540 and a translation of 40, the
        // left page ends at 500.
        contentWidth = pageWidth - matrixValues[Matrix.MTRANS_X];
    }

    @Override
    public void layoutBitmaps() {
        super.layoutBitmaps();
        ((PdfReaderActivity) getContext()).onTiledPreviewAvailable();
        if (pendingScaleCheck) {
            restartScaleStart();
            scheduleBoxUpdate();
        }
    }

    /**
     * Draws a cached tile bitmap from srcRect, the rounded pixelRect, into the tile's destination
     * rect. Right-page tiles move left by pageTranslation. Left-page tiles that were cut at
     * contentWidth, flagged by tile.loaded, are clipped pageTranslation pixels short on the right,
     * next to the shifted right page.
     */
    private void drawTile(Canvas canvas, TileInfo tile, Bitmap bitmap) {
        if (pageTranslation != -1 && tile.gridY == 1) {
            tile.srcRect.offset(-pageTranslation, 0);
        }

        srcRect.set((int) (tile.pixelRect.left + 0.5f), (int) (tile.pixelRect.top + 0.5f), (int) (tile.pixelRect.right + 0.5f), (int) (tile.pixelRect.bottom + 0.5f));

        if (tile.loaded && isMultiPage() && tile.gridY == 0) {
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            // Region.Op.REPLACE sets this clip in place of the current one instead of intersecting
            // with it; restore brings back the previous clip.
            canvas.clipRect(tile.srcRect.left, tile.srcRect.top, tile.srcRect.right - pageTranslation, tile.srcRect.bottom, Region.Op.REPLACE);
            canvas.drawBitmap(bitmap, srcRect, tile.srcRect, paint);
            canvas.restore();
        } else {
            canvas.drawBitmap(bitmap, srcRect, tile.srcRect, paint);
        }
    }

    private boolean isMultiPage() {
        return viewPagerPositions != null && viewPagerPositions.length > 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The progress overlay keeps running until strip's count equals the page count.
        if (viewPagerPositions != null && strip.getCount() == viewPagerPositions.length) {
            overlay.setStopped(true);
        } else {
            overlay.setStopped(false);
            overlay.drawProgress(canvas);
        }
        super.onDraw(canvas);

        canvas.save();

        float xStart = matrixValues[Matrix.MTRANS_X];

        float yStart = matrixValues[Matrix.MTRANS_Y];

        drawSidePadding(canvas, xStart);

        // A view that no longer shows the activity's current page stops tiling and drops its
        // tiles.
        if (viewPagerPositions[0] != ((PdfReaderActivity) getContext()).getCurrentPagePosition()) {
            setRendererEnabled(false);
            clearTiles();
        }

        // Refreshes tileRects, which drawTiles reads directly.
        updateScreenRects();

        drawTiles(canvas, xStart, yStart);

        drawLoadedTiles(canvas);

        articleLoader.draw(canvas);

        canvas.restore();
    }

    /**
     * Black bars of width xStart on both sides, for when the content is narrower than the view.
     */
    private void drawSidePadding(Canvas canvas, float xStart) {
        canvas.drawRect(0, 0, xStart, viewHeight, blackPaint);
        canvas.drawRect(viewWidth - xStart, 0, viewWidth, viewHeight, blackPaint);
    }

    @Override
    protected int getSrcSize() {
        return ldSrc.length;
    }

    @Override
    protected String getPageUrl(int pageIndex) {
        return ldSrc[pageIndex];
    }

    @Override
    protected PageBundle getPageBundle(int pageIndex) {
        return ldPageBundles[pageIndex];
    }

    /**
     * Runs after drawTiles, so current tiles cover any part of older tiles' bounding boxes drawn
     * beneath them.
     */
    private void drawLoadedTiles(Canvas canvas) {
        for (TileInfo tile : mTiles) {
            Bitmap bitmap = memoryCache.get(tile.getKey());
            if (bitmap != null) {
                drawTile(canvas, tile, bitmap);
            }
        }
    }

    /**
     * The first pass lays out visible tiles of the current grid: cached ones are collected for
     * drawing, missing ones are queued unless already pending, and tiles outside the window are
     * cancelled. The second pass draws older tiles from tilesByKey only where current tiles leave
     * gaps. scaleX turns view units into screen pixels: a 1080 pixel view with xStart 40 leaves
     * 1000, and a 500 unit window gives scaleX 2.
     */
    private void drawTiles(Canvas canvas, float xStart, float yStart) {

        mTiles.clear();

        // A negative translation means the content overflows the view, so no padding is
        // subtracted.
        float leftPadding = Math.max(0, xStart);
        float usedWidth = leftPadding * 2;

        for (TileInfo tile : pendingTiles) {
            RectF pageRect = tileRects[tile.gridY];
            float scaleX = (viewWidth - usedWidth) / pageRect.width();
            String key = tile.getKey();

            if (tile.gridY == 1) {

            }

            // Left-page tiles that start at or beyond contentWidth lie past the left page and are
            // cancelled; otherwise the limit is the view width.
            int startX = (isMultiPage() && tile.gridY == 0) ? (int) (contentWidth + 0.5f) : viewWidth;

            if (tile.bounds == null || !RectF.intersects(tile.bounds, pageRect) || tile.bounds.left >= startX) {
                cancelTile(key);
            } else {
                clipTile(tile, pageRect, scaleX, xStart, yStart);

                boolean tileAvailable = memoryCache.contains(key);

                // A tile that is pending but not yet cached is left waiting, so its render is not
                // queued twice.
                if (!tileAvailable && !pendingKeys.contains(key)) {
                    queueTile(tile, key);
                } else if (tileAvailable) {
                    mTiles.add(tile);
                }
            }
        }

        pageKeys.clear();
        // The keys are copied so the loop works on a fixed set while entries are removed.
        pageKeys.addAll(tilesByKey.keySet());

        for (String key : pageKeys) {
            TileInfo tile = tilesByKey.get(key);

            RectF pageRect = tileRects[tile.gridY];
            float scaleX = (viewWidth - usedWidth) / pageRect.width();

            if (tile == null || tile.bounds == null || !RectF.intersects(tile.bounds, pageRect)) {
                tilesByKey.remove(key);
            } else if (memoryCache.contains(key)) {

                // Only draw the part of the old tile that the loaded tiles do not cover
                tile.bounds.roundOut(tmpRect);
                tile.region.set(tmpRect);
                for (TileInfo t : mTiles) {
                    tile.region.op(t.screenRect, Region.Op.DIFFERENCE);
                }
                // getBounds yields the bounding box of what remains, which can still overlap
                // current tiles; drawLoadedTiles paints over that overlap afterwards.
                tile.region.getBounds(tile.screenRect);

                if (!tile.screenRect.isEmpty()) {
                    tile.srcRect.set(tile.screenRect);
                    layoutTile(tile, pageRect, tile.srcRect, scaleX, xStart, yStart);
                    drawTile(canvas, tile, memoryCache.get(key));
                }
            } else {
                tilesByKey.remove(key);
            }
        }
    }

    /**
     * Restricts the tile to the visible window before layout, so only its on-screen part is drawn.
     */
    private void clipTile(TileInfo tile, RectF screenRect, float scaleX, float xStart, float yStart) {
        tile.srcRect.setIntersect(tile.bounds, screenRect);
        layoutTile(tile, screenRect, tile.srcRect, scaleX, xStart, yStart);
    }

    /**
     * Lays out one tile for this frame. The srcRect parameter is the tile's destination rect and
     * hides the field of the same name. It passes through view units, then bitmap pixels
     * (pixelRect), then screen pixels. For example, with zoom 4, left 70, column 1 and tileSize
     * 256, pixelRect.left is 70*4 - 256 = 24 inside the tile bitmap, before the offset shift.
     */
    private void layoutTile(TileInfo tile, RectF screenRect, RectF srcRect, float scaleX, float xStart, float yStart) {
        // A left-page tile that crosses contentWidth is cut there and flagged through tile.loaded,
        // which the shift measurement below and drawTile both read.
        if (isMultiPage() && tile.gridY == 0 && tile.srcRect.right > contentWidth) {
            tile.srcRect.right = Math.min(tile.srcRect.right, contentWidth);
            tile.loaded = true;
        }

        int intersectionWidth = (int) (srcRect.right + 0.5f);

        // Pixel shift of the second page caused by rounding the first page's right edge
        if (tile.loaded) {
            float screenWidth = srcRect.right;
            // With the cut edge at 539.6, rounding gives 540 and a gap of 0.4. At zoom 3 that is
            // 0.4*3+1 = 2.2, stored as 2 pixels. The first tile measured sets the value until
            // rebuildTiles resets it.
            if (pageTranslation == -1) {
                float pageTranslationXLeft = Math.max(0, intersectionWidth - screenWidth);
                if (pageTranslationXLeft != 0) {
                    double scaleValue = scaleByPage.get(tile.gridY);
                    double translateXPixel = pageTranslationXLeft * scaleValue + 1;
                    this.pageTranslation = (int) Math.round(translateXPixel);
                }
            }
        }

        srcRect.set((int) (srcRect.left + 0.5f),
                (int) (srcRect.top + 0.5f),
                (int) (srcRect.right + 0.5f),
                (int) (srcRect.bottom + 0.5f));

        // screenRect keeps the rounded rect in view units; drawTiles subtracts these rects from
        // older tiles' regions.
        tile.screenRect.set((int) srcRect.left, (int) srcRect.top, (int) srcRect.right, (int) srcRect.bottom);
        int zoom = (int) tile.getZoom();
        // Multiplying by the integer zoom turns view units into pixels of the full-resolution
        // page.
        tile.pixelRect.set(srcRect.left * zoom, srcRect.top * zoom, srcRect.right * zoom, srcRect.bottom * zoom);
        // From here srcRect becomes the on-screen destination: scaled, moved by the content
        // translation, then floored to whole pixels.
        srcRect.set(srcRect.left * scaleX, srcRect.top * scaleX, srcRect.right * scaleX, srcRect.bottom * scaleX);

        srcRect.offset(xStart, yStart);

        float roundRectLeft = (float) Math.floor(srcRect.left);
        float roundRectRight = (float) Math.floor(srcRect.right);
        float roundRectTop = (float) Math.floor(srcRect.top);
        float roundRectBottom = (float) Math.floor(srcRect.bottom);


        srcRect.set(roundRectLeft, roundRectTop, roundRectRight, roundRectBottom);

        // Subtracts the tile's origin to move pixelRect into the tile bitmap. For a right-page
        // tile with offset 500 at zoom 2, in column 0 and row 1 with tileSize 256, the origin is
        // (1000, 256).
        tile.pixelRect.offset(-(tile.column * tileSize + (int) (tile.offset * tile.getZoom())), -tile.row * tileSize);
    }

    /**
     * Only a key still in pendingKeys is dropped, together with its deferred task; a task already
     * posted to tiledWorker is not withdrawn.
     */
    private void cancelTile(String key) {
        if (pendingKeys.contains(key)) {
            pendingKeys.remove(key);
            pendingRunnables.remove(key);
        }
    }

    /**
     * Only a task queued while nothing else is pending is posted at once; the others wait in
     * pendingRunnables until onTileLoaded passes the next key on.
     */
    private void queueTile(TileInfo tile, String key) {
        pendingKeys.add(key);
        Runnable tileRenderTask = new TileRenderTask(tile, tileTaskFactory);
        if (pendingKeys.size() == 1) {
            tiledWorker.post(tileRenderTask);
        } else {
            pendingRunnables.put(key, tileRenderTask);
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        overlay.reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        overlay.updateBounds(w, h, oldw, oldh);
        if (w != 0) {
            pageWidth = w / viewPagerPositions.length;
        }
        if (h != 0) {
            aspectRatio = viewWidth / (float) viewHeight;
        }
    }

    /**
     * Returns tileRects[index] rewritten to the page's visible window, or null while that page's
     * bitmap is not loaded.
     */
    public RectF getTileScreenRect(int index) {
        return computeViewRect(tileRects[index], index);
    }

    public void updateScreenRects() {
        for (int i = 0; i < viewPagerPositions.length; ++i) {
            getTileScreenRect(i);
        }
    }

    /**
     * Maps the whole spread, page bitmap width times page count by page height, through the image
     * matrix into screen coordinates; a page that is not loaded yields null.
     */
    private RectF mapPageRect(RectF rect, int index) {
        if (isPageLoaded(index)) {
            rect.set(0,
                    0,
                    getBitmapWidth(index) * viewPagerPositions.length,
                    getBitmapHeight(index));
            getImageMatrix().mapRect(rect);
        } else {
            rect = null;
        }

        return rect;
    }

    /**
     * Visible window in page bitmap units, used for article boxes; unlike getTileScreenRect it
     * divides by the fitted scale instead of the zoom alone.
     */
    public RectF getPageRect(int index) {
        return computePageRect(
                pageRects[index],
                index,
                getBitmapWidth(index) * viewPagerPositions.length,
                getBitmapHeight(index));
    }

    /**
     * ratio2 is screen pixels per bitmap unit: a spread that is wider than the view's aspect fits
     * by width, otherwise by height. For a 1600x1000 spread in a 1080x1920 view at zoom 1, 1.6
     * exceeds 0.5625, so ratio2 is 1080/1600 = 0.675.
     */
    private RectF computePageRect(RectF pageRect, int index, double pageWidth, double pageHeight) {
        RectF mappedPageRect = mapPageRect(pageRect, index);
        if (pageRect != null && mappedPageRect != null) {
            pageRect.set(mappedPageRect);
            mappedPageRect = pageRect;
        }

        if (mappedPageRect != null) {
            float scale = getScale();
            float factor = (float) (pageWidth / pageHeight);
            float ratio2;
            if (factor > aspectRatio) {
                ratio2 = 1.0f / ((float) pageWidth / viewWidth / scale);
            } else {
                ratio2 = 1.0f / ((float) pageHeight / viewHeight / scale);
            }
            mappedPageRect.left = -mappedPageRect.left / ratio2;
            mappedPageRect.top = -mappedPageRect.top / ratio2;
            mappedPageRect.right = mappedPageRect.left + viewWidth / ratio2;
            mappedPageRect.bottom = mappedPageRect.top + viewHeight / ratio2;
            if (mappedPageRect.top < 0) {
                mappedPageRect.bottom -= Math.abs(mappedPageRect.top);
                mappedPageRect.top = 0.0f;
            }
            if (mappedPageRect.left < 0) {
                mappedPageRect.right -= Math.abs(mappedPageRect.left);
                mappedPageRect.left = 0.0f;
            }
        } else {
            mappedPageRect = null;
        }

        return mappedPageRect;
    }

    /**
     * Divides by the zoom to turn the mapped spread into the visible window in view units: a
     * mapped left of -600 at zoom 3 puts the window's left edge at 200, with width viewWidth/3.
     */
    private RectF computeViewRect(RectF pageRect, int index) {
        RectF mappedPageRect = mapPageRect(pageRect, index);
        if (pageRect != null && mappedPageRect != null) {
            pageRect.set(mappedPageRect);
            mappedPageRect = pageRect;
        }

        if (mappedPageRect != null) {
            float scale = getScale();
            mappedPageRect.left = -mappedPageRect.left / scale;
            mappedPageRect.top = -mappedPageRect.top / scale;
            mappedPageRect.right = mappedPageRect.left + viewWidth / scale;
            mappedPageRect.bottom = mappedPageRect.top + viewHeight / scale;
            // A positive mapped top means the page is inset inside the view; the window is moved
            // to 0 and shortened by the same amount. At zoom 1, with 100 pixel margins and
            // viewHeight 1000, the window becomes 0 to 800.
            if (mappedPageRect.top < 0) {
                mappedPageRect.bottom -= Math.abs(mappedPageRect.top);
                mappedPageRect.top = 0;
            }
            if (mappedPageRect.left < 0) {
                mappedPageRect.right -= Math.abs(mappedPageRect.left);
                mappedPageRect.left = 0;
            }
        } else {
            mappedPageRect = null;
        }

        return mappedPageRect;
    }

    /**
     * Debounces boxRunnable by 60 ms on the box worker, so a burst of matrix changes posts it
     * once.
     */
    public void scheduleBoxUpdate() {
        boxWorker.removeCallback(boxRunnable);
        boxWorker.postDelayed(boxRunnable, 60);
    }

    /**
     * Rebuilds articleBoxes from each page's ARTICLE boxes, whose rects are fractions of one page
     * bitmap. Each box is placed in spread bitmap units, cut to the visible window, made relative
     * to the window and scaled to the screen. A boxRect.left of 0.5 on page 1 with bitmap width
     * 800 lands at 400 + 800 = 1200. Pages without a loaded window are skipped.
     */
    void updateArticleBoxes(float xStart, float yStart) {
        articleBoxes.clear();

        if (blocksFile != null) {
            for (int i = 0; i < blocksFile.length; ++i) {
                RectF pageRect = getPageRect(i);
                if (pageRect != null) {
                    // Negative translations are treated as 0, so an overflowing view adds no
                    // padding or offset.
                    xStart = Math.max(0, xStart);
                    yStart = Math.max(0, yStart);
                    float paddingX = 2 * xStart;
                    float scale = (viewWidth - paddingX) / pageRect.width();

                    float bitmapWidth = getBitmapWidth(i);
                    float bitmapHeight = getBitmapHeight(i);

                    for (ContentBox box : blocksFile[i].getBoxes()) {
                        if (box.getType() == BoxType.ARTICLE) {
                            RectF boxRect = box.boxRect;

                            float left = boxRect.left * bitmapWidth;
                            left += i * bitmapWidth;
                            float right = i * bitmapWidth + boxRect.right * bitmapWidth;
                            float top = boxRect.top * bitmapHeight;
                            float bottom = boxRect.bottom * bitmapHeight;
                            box.labelRect.set(left, top, right, bottom);

                            if (!box.labelRect.isEmpty() && RectF.intersects(box.labelRect, pageRect)) {
                                box.spareRect.setIntersect(box.labelRect, pageRect);
                                box.hitRect.set(box.spareRect);
                                box.hitRect.offset(-pageRect.left, -pageRect.top);
                                float left1 = box.hitRect.left * scale;
                                float top1 = box.hitRect.top * scale;
                                float right1 = box.hitRect.right * scale;
                                float bottom1 = box.hitRect.bottom * scale;
                                box.hitRect.set(left1, top1, right1, bottom1);
                                box.hitRect.offset(xStart, yStart);

                                articleBoxes.add(box);
                            }
                        }
                    }
                }
            }
        }
    }

    public void setArticleLoaderFlags(boolean isArticleVisible, boolean animate) {
        articleLoader.setRunning(isArticleVisible, animate);
    }

    public void setBoxFiles(PageBoxes[] boxes) {
        blocksFile = boxes;
    }

    /**
     * Returns the content name of the first box in articleBoxes that contains the point, or an
     * empty string otherwise.
     */
    public String getBoxTextAt(float x, float y) {
        for (ContentBox box : articleBoxes) {
            if (box.containsPoint(x, y)) {
                return box.getContentName();
            }
        }
        return "";
    }

    public void setNewPosition(MotionEvent event) {
        articleLoader.startAnimation(event);
    }

    /**
     * 1 for a point in the right half of a view with more than one page, else 0; viewWidth/2 uses
     * integer division.
     */
    public int pageSideAt(float x) {
        return viewPagerPositions.length > 1 && x > viewWidth / 2 ? 1 : 0;
    }

    public void setRendererEnabled(boolean rendererEnabled) {
        this.rendererEnabled = rendererEnabled;
    }

    /**
     * True whenever the zoom is above 1, the minimum set in initViews.
     */
    public boolean isZoomedIn() {
        return getScale() > 1.0f;
    }
}
