/*
 * Fills a simple text row for each Information item. The row layout is inflated once in onCreate
 * and refilled in onResume. onContainerChanged reads the screen height through a cast to
 * BasicActivity, so the context must be one.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.weldevel.R;

import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

public class HomePageInformationAdapter extends OAdapter<InformationGetListTask.Information> {

	int mHeight;
	@Override
	protected void onContainerChanged() {
		mHeight= (int)CommonUtility.getScreenHeight((BasicActivity) getContext());
	}

	/**显示Information信息**/
	@Override
	public IItemView<InformationGetListTask.Information> getItemView() {
		return new InformationView(getContext());
	}

	
	class InformationView extends OItemView<InformationGetListTask.Information>{

		TextView mContent,mTitle;
		public InformationView(Context context) {
			super(context);
		}

		@Override
		public void onCreate() {
			setContentView(R.layout.item_homepage_information);
			mContent = findViewById(R.id.information_content, TextView.class);
			mTitle = findViewById(R.id.information_title, TextView.class);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onResume() {
			// The fields cross over: Sub_Title fills the title view and Title fills the content
			// view.
			mTitle.setText(mDataProvider.Information.Sub_Title);
			mContent.setText(mDataProvider.Information.Title);
		}
		
	}
}
