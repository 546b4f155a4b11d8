/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which no registry
 * serves. A renderer, so a plain stand-in: it renders no page; it opens the file, shows its name
 * and size, and calls the error listener when the file is missing or does not start with "%PDF".
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.source.FileSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Settings are public fields here, not the library's chained methods, and load ignores all of
     * them but onErrorListener.
     */
    public class Configurator {
        private final FileSource source;
        /** The first page shown. */
        public int defaultPage;
        public boolean enableSwipe;
        public boolean swipeHorizontal;
        public boolean enableDoubletap;
        public boolean annotationRendering;
        public OnErrorListener onErrorListener;
        public String password;
        public Object scrollHandle;

        public Configurator(FileSource source) {
            this.source = source;
        }

        /** Loads the document. */
        public void load() {
            // Runs at once on the calling thread, where the library decodes the document in the
            // background.
            byte[] head = new byte[4];
            try (InputStream in = new FileInputStream(source.file)) {
                if (in.read(head) == 4 && new String(head, "US-ASCII").equals("%PDF")) {
                    setText(source.file.getName() + " (" + source.file.length() + " B)");
                    return;
                }
            } catch (IOException e) {
                // a missing or unreadable file is an error like a file that is no PDF
            }
            if (onErrorListener != null) {
                onErrorListener.onError();
            }
        }
    }
}
