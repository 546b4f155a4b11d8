/*
 * Stand-in for the X5 SDK's TbsReaderView (com.tencent.smtt.sdk), whose constructor cannot run in
 * tbssdk 44286: a plain view that shows the opened Office file's name and size, or an error text
 * when the file is missing.
 */
package officereader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;

public class ReaderView extends TextView {

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes a path, where TbsReaderView.openFile takes a Bundle.
     */
    public void openFile(String path) {
        File file = new File(path);
        setText(file.isFile() ? file.getName() + " (" + file.length() + " B)" : "文件打开失败：" + path);
    }
}
