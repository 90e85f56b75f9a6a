/*
 * Shows a PDF file, named by the launching intent's data URI, in a vertically swiping viewer added
 * to the activity's layout.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.joanzapata.pdfview.PDFView;
import com.mivatec.skin.ui.BasicActivity;

import java.io.File;

public class PDFViewActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent() ;
        Uri uri = intent.getData() ;
        PDFView mView = new PDFView(this.getContext());
        setContentView(cn.weldevel.R.layout.activity_pdfview);
        // The pdf_parent container can only be found after setContentView has inflated the layout.
        LinearLayout parent = (LinearLayout)findViewById(cn.weldevel.R.id.pdf_parent);
        init();
        setNavTitle("文档详情");
        parent.addView(mView);
        // Only the URI's path is used, so the intent's data must name a local file.
        File file = new File(uri.getPath());
        PDFView.Configurator cf = mView.fromFile(file);
        cf.load();
        mView.setSwipeVertical(true);
    }
}
