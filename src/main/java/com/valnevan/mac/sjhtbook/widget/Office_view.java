/*
 * Base page for Office documents: it sets the office layout and exposes its reader view to
 * subclasses, which open the file after super.onCreate.
 */
package com.valnevan.mac.sjhtbook.widget;

import android.os.Bundle;

import com.valnevan.mac.sjhtbook.R;

import officereader.ReaderView;

/**
 * Office 文件阅读页：子类用 readerView.openFile 打开已下载的文件
 */
public class Office_view extends BaseActivity {
    protected ReaderView readerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office);
        readerView = (ReaderView) findViewById(R.id.reader);
    }
}
