/*
 * Chooses a power-of-two scale level for each page from the view's base ratio and current scale.
 * When any page's level changes, it drops queued tile work, keeps only the pending tiles that are
 * already cached and on screen, and posts a redraw. It works on the tiled view's shared maps and
 * worker, and any exception is printed and ends the pass.
 */
package com.evdarix.lib.pdf.library.ui;

import android.graphics.RectF;

import com.evdarix.lib.pdf.library.core.others.TileInfo;
import com.evdarix.lib.pdf.library.utils.ParcelBooleans;
import com.evdarix.lib.pdf.library.utils.PDFLog;

class ScaleUpdateRunnable implements Runnable {

    // variables

    final PdfTiledView view;

    // constructors

    ScaleUpdateRunnable(PdfTiledView view) {
        this.view = view;
    }

    @Override
    public void run() {
        try {
            double watermark = 0;
            if(this.view.pdfBitmapLoader != null) {
                boolean changed = false;
                double nextPalier;
                for (int i = 0; i < view.viewPagerPositions.length; i++) {
                    // reset for each page; stays -1 unless a new level is chosen
                    double preferred = -1;
                    // Base ratios are computed on first need; the whole pass is abandoned until
                    // every screen rect is valid.
                    if(view.scaleStartByPage.size() == 0){
                        if(!view.allScreenRectsValid()) return;
                        view.computeScales();
                    }
                    Double baseRatio = view.scaleStartByPage.get(i);
                    // Pages with no level yet start at 0, which differs from any level computed
                    // below.
                    if(!view.scaleByPage.containsKey(i)) view.scaleByPage.put(i, 0.0);
                    double currentScaleLevel = view.scaleByPage.get(i);
                    // Pages with a base ratio below 1 store doubled levels, so the stored value is
                    // halved for comparison and the chosen level is doubled again before it is
                    // stored.
                    if(baseRatio < 1) currentScaleLevel = currentScaleLevel/2;
                    int imageRatio = (int) Math.floor(baseRatio * view.getScale());
                    int pow = ParcelBooleans.getPowerOfTwoExponent(imageRatio);
                    nextPalier = Math.pow(2, pow);
                    if((imageRatio == 1) && (pow == 1)) nextPalier = 2;
                    double previousPalier = nextPalier / 2;
                    PDFLog.e("SCALE_IMAGE_TAG", "[" + i + "] imageRatio=" + imageRatio + " nextPalier=" + nextPalier + " currentScaleLevel=" + currentScaleLevel);
                    // Example: with nextPalier 4 and previousPalier 2, imageRatio 4 on a page at
                    // level 2 picks 4, and imageRatio 3 on a page at level 0 picks 2. A page
                    // already at the candidate level keeps preferred at -1.
                    if (imageRatio == nextPalier) {
                        if(currentScaleLevel != nextPalier){
                            preferred = nextPalier;
                        }
                    }else if((imageRatio >= previousPalier) && (currentScaleLevel != previousPalier)) {
                        preferred = previousPalier;
                    }
                    if (preferred != -1) {
                        if(baseRatio < 1) preferred *= 2;
                        view.scaleByPage.put(i, preferred);
                        view.onTileCancelled("new scaleLevel=" + preferred);
                        // watermark tracks the highest level chosen in this pass.
                        watermark = Math.max(preferred, watermark);
                        changed = true;
                    }
                }
                if (changed) {
                    // Old tiles, pending runnables and queued worker callbacks belong to the
                    // previous level and are dropped before rebuilding.
                    view.tilesByKey.clear();
                    view.clearPending();
                    view.tiledWorker.removeAllCallbacks();
                    // When no positive level was chosen, pending tiles are dropped and only a
                    // redraw is requested.
                    if(watermark == 0){
                        view.pendingTiles.clear();
                        view.postInvalidateOnAnimation();
                        return;
                    }
                    for (TileInfo tileInfo : view.pendingTiles) {
                        RectF pageCrop = view.getTileScreenRect(tileInfo.gridY);
                        String key = tileInfo.getKey();
                        boolean contains = view.memoryCache.contains(key);
                        // Only pending tiles whose key is in the memory cache and whose bounds
                        // meet the page's screen rect are kept for drawing.
                        if ((tileInfo.bounds != null) && contains && RectF.intersects(tileInfo.bounds, pageCrop)) {
                            view.tilesByKey.put(tileInfo.getKey(), tileInfo);
                        }
                    }
                    // The draw is posted after the worker queue was cleared above, so it is not
                    // removed with the stale work.
                    view.tiledWorker.post(view.drawRunnable);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
