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

    public class Configurator {
        private final FileSource source;
        /** The first page shown. */
        public int 示;
        public boolean 驶;
        public boolean 士;
        public boolean 始;
        public boolean 藛;
        public OnErrorListener 式;
        public Object 藞;
        public Object 藟;

        public Configurator(FileSource source, byte unused) {
            this.source = source;
        }

        /** Loads the document. */
        public void 驶() {
            byte[] head = new byte[4];
            try (InputStream in = new FileInputStream(source.file)) {
                if (in.read(head) == 4 && new String(head, "US-ASCII").equals("%PDF")) {
                    setText(source.file.getName() + " (" + source.file.length() + " B)");
                    return;
                }
            } catch (IOException e) {
                // a missing or unreadable file is an error like a file that is no PDF
            }
            if (式 != null) {
                式.驶();
            }
        }
    }
}
