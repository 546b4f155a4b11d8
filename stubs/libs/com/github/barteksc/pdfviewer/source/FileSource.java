/*
 * Stand-in for AndroidPdfViewer's file source (com.github.barteksc.pdfviewer), which no registry
 * serves: the document file to open.
 */
package com.github.barteksc.pdfviewer.source;

import java.io.File;

public class FileSource {
    /**
     * Public here; the library keeps this field private.
     */
    public final File file;

    public FileSource(File file) {
        this.file = file;
    }
}
