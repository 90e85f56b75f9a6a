package com.joanzapata.pdfview;

import android.content.Context;
import android.view.View;

import java.io.File;

/**
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview), which no registry serves. PDF
 * rendering is a renderer: this plain view keeps the file it was given and draws nothing.
 */
public class PDFView extends View {

	private File mFile;
	private boolean mSwipeVertical;

	public PDFView(Context context) {
		super(context);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public void setSwipeVertical(boolean swipeVertical) {
		mSwipeVertical = swipeVertical;
	}

	public class Configurator {

		private final File file;

		Configurator(File file) {
			this.file = file;
		}

		public void load() {
			mFile = file;
		}
	}
}
