/*
 * Backs a grid of image paths where tapping a photo toggles its selection. Selection is kept in
 * two places: a per-position map that drives drawing, and a comma-joined path string in
 * GlobalSettings that is checked against the count limit. The handler gets an empty message after
 * each accepted toggle. Views are recycled through a holder, and the image view's tags carry its
 * position and checked state into the click listener.
 */
package com.ixrofen.apppickimagev3.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import cn.weldevel.R;

import com.ixrofen.apppickimagev3.utils.SDCardImageLoader;
import com.ixrofen.apppickimagev3.utils.ScreenUtils;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class PhotoWallAdapter extends BaseAdapter
{

	private SDCardImageLoader loader;
	/**
	 * 图片路径列表。
	 */
	private ArrayList<String> imagePathList = null;
	
	/**
	 * 上下文对象的引用。
	 */
	private Context context;
	
	/**
	 * 判断多选按钮的状态
	 */
	private SparseBooleanArray selectionMap;

	private Handler handler;

	public PhotoWallAdapter(Context context, ArrayList<String> photoList, String[] selectedList, Handler mHandler)
	{
		
		super();
		this.context = context;
		this.imagePathList = photoList;
		this.handler=mHandler;
		
		//按屏幕尺寸创建图片加载器
		loader = new SDCardImageLoader(ScreenUtils.getScreenW(), ScreenUtils.getScreenH());
		// Marks each preselected path at the index of its first match in photoList; paths not in
		// the list are skipped. photoList must be non-null whenever selectedList is given.
		this.selectionMap = new SparseBooleanArray();
		if(selectedList != null) {
			int size = photoList.size();
			for(int selectedIndex = 0; selectedIndex < selectedList.length; selectedIndex++) {
				for(int photoIndex = 0; photoIndex < size ; photoIndex++) {
					if(selectedList[selectedIndex].equals(photoList.get(photoIndex))) {
						selectionMap.put(photoIndex, true);
						break;
					}
				}
			}
		}
	}

	@Override
	public int getCount()
	{
		return imagePathList == null ? 0 : imagePathList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final String filePath = (String)getItem(position);
		final ViewHolder capturedHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_wall_item, null);
			capturedHolder = new ViewHolder();
			capturedHolder.imageView = (ImageView) convertView
					.findViewById(R.id.photo_wall_item_photo);
			capturedHolder.checkBox = (CheckBox) convertView.findViewById(R.id.photo_wall_item_cb);
			convertView.setTag(capturedHolder);
		}
		else
		{
			capturedHolder = (ViewHolder) convertView.getTag();
		}
		capturedHolder.imageView.setTag(filePath);
		
		loader.loadImage(10,filePath, capturedHolder.imageView);
		
		// Position and checked state are read from tags at click time, so a recycled view's
		// listener acts on the row it currently shows.
		capturedHolder.imageView.setTag(R.id.tag_first, position);
		capturedHolder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer postion = (Integer) capturedHolder.imageView.getTag(R.id.tag_first);
				ImageView image = capturedHolder.imageView;
				// tag_second is set at the end of every getView, before any click can happen, so
				// it is non-null here.
				Boolean checked = (Boolean) capturedHolder.imageView.getTag(R.id.tag_second);
				// The map is flipped first and set back below if the limit blocks the selection.
				selectionMap.put(postion, !checked);
				String tmp = GlobalSettings.getSelectImagePath(capturedHolder.imageView.getContext());
				if(checked) {
					image.setColorFilter(null);
					capturedHolder.checkBox.setVisibility(View.GONE);
					// Removing the path text leaves its comma in the string, which is why blank
					// entries are skipped when counting.
					GlobalSettings.setSelectImagePath(capturedHolder.imageView.getContext(),
							tmp.replace(filePath, ""));
				} else {
					int mCount = GlobalSettings.getImageCountLimit(capturedHolder.imageView.getContext());
					// Counts non-blank entries, so ",a.jpg,,b.jpg" gives 2; if that equals the
					// limit, the tap changes nothing and no message is sent.
					String[] arr = tmp.split(",");
					int validSize = 0;
					for (String s : arr) {
						if (s == null || s.trim().equals("")) continue;
						validSize++;
					}
					if (validSize == mCount) {
						// 已达到数量上限，保持未选中
						selectionMap.put(postion, checked);
						return;
					}
					// Appends only if the path text is not already in the string.
					if(!tmp.contains(filePath))
						GlobalSettings.setSelectImagePath(capturedHolder.imageView.getContext(),
								tmp + "," + filePath);
					capturedHolder.checkBox.setVisibility(View.VISIBLE);
					image.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
				}
				handler.sendEmptyMessage(0);
				// Stores the new state so the next tap toggles back.
				capturedHolder.imageView.setTag(R.id.tag_second, !checked);
			}
		});
		
		// Redraws from the map on every bind, since a recycled view may still show another row's
		// overlay.
		if(selectionMap.get(position)) {
			capturedHolder.checkBox.setVisibility(View.VISIBLE);
			capturedHolder.imageView.setColorFilter(context.getResources().getColor(R.color.image_checked_bg));
		} else {
			capturedHolder.checkBox.setVisibility(View.GONE);
			capturedHolder.imageView.setColorFilter(null);
		}
		capturedHolder.imageView.setTag(R.id.tag_second,
				selectionMap.get(position));
		return convertView;
	}
	
	public SparseBooleanArray getSelectionMap() {
		return this.selectionMap;
	}
	
	public void clearSelectionMap() {
		this.selectionMap.clear();
	}
	
	/**
	 * 列表项视图缓存
	 */
	private class ViewHolder
	{
		ImageView imageView;
		CheckBox checkBox;
	}
}
