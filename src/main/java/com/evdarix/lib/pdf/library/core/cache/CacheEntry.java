/*
 * Plain holder of one cached document's paths, metadata and page material; callers set its fields
 * directly.
 */
package com.evdarix.lib.pdf.library.core.cache;

import com.evdarix.foundation.Product;
import com.evdarix.foundation.Release;
import com.evdarix.lib.pdf.library.core.data.model.material.Material;
import com.evdarix.lib.pdf.library.core.data.model.summary.Summary;

public class CacheEntry {

    public String basePath;
    public String cacheDir;
    public String fileName;
    public Summary summary;
    public Product product;
    public Release release;
    public int pageCount;
    public Material material;

    public void setMaterial(Material material) {
        this.material = material;
        // pageCount follows the length of the material's page array, so material must be non-null.
        pageCount = material.getAllPages().length;
    }

    public String getCachePath() {
        // With basePath /data/docs and href abc this gives /data/docs/abc/. product must be set
        // before calling.
        return basePath + "/" + product.getHref() + "/";
    }
}
