package com.joanzapata.pdfview;

import android.content.Context;
import android.view.View;

import java.io.File;

/**
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview), which no registry serves. PDF
 * rendering is a renderer: this is a plain view that draws nothing.
 */
public class PDFView extends View {

	public PDFView(Context context) {
		super(context);
	}

	public Configurator fromFile(File file) {
		return new Configurator();
	}

	public void setSwipeVertical(boolean swipeVertical) {
	}

	public class Configurator {

		public void load() {
		}
	}
}
