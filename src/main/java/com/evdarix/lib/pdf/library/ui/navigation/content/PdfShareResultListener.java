/*
 * Callback that PdfShareResult invokes with the Article carried by a share result.
 */
package com.evdarix.lib.pdf.library.ui.navigation.content;

import com.evdarix.lib.pdf.library.core.data.model.summary.Article;

public interface PdfShareResultListener {
    void onShareArticle(Article article);
}
