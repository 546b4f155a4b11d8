/*
 * Stand-in for AndroidPdfViewer's error listener (com.github.barteksc.pdfviewer), which no registry
 * serves: told when a document cannot be opened.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    /**
     * The library's listener receives the Throwable.
     */
    void onError();
}
