/*
 * Lets the user pick up to three items from a grouped list. The list comes from a local cache
 * keyed by the class's simple name, or, when nothing is cached, from PartTask, whose JSON is
 * cached after it parses. showBuweiList flattens groups of the form {Key, Value[]} into SectionRow
 * entries for a pinned-section list. Tapping an item toggles its checkbox and its entry in
 * `buweiMap`, and the confirm button returns the chosen texts joined with commas.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;

import com.soltazo.common.utils.CacheCommon;
import com.soltazo.common.widget.PinnedSectionListView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.adapter.BuweiAdapter;
import com.mivatec.skin.net.PartTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.SectionRow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择部位
 */
public class BuweiActivity extends BasicActivity implements AdapterView.OnItemClickListener{
	PinnedSectionListView list_buwei;
	/**
	 * Keys and values are both the row text, so items with the same text in different groups count
	 * as one selection.
	 */
	private HashMap<String, String> buweiMap = new HashMap<String, String>();//被选中的部位
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(cn.weldevel.R.layout.activity_choose_buwei);
		init();
		
		setNavLeftBtnNoDrawable();
		setNavRightBtn("确认");
		setNavTitle("选择部位");
		
		list_buwei = (PinnedSectionListView) findViewById(cn.weldevel.R.id.list_buwei);
		
		
//		尝试先从缓存中拿到数据，如果有，就立马显示，没有就重新请求
		ArrayList<CacheCommon> array = dbUtil.queryCache(getClass().getSimpleName());
		// Once a cache entry exists it is used and no request is made, so later changes on the
		// server are not fetched here.
		if(array.size()>0){
			String string = array.get(0).data;
			try {
				showBuweiList(new JSONArray(string));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			//加载部位列表
			PartTask.PartRequest req = new PartTask.PartRequest();
			PartTask task = new PartTask();
			task.setRequest(req);
			task.addListener(new NetTaskListener<PartTask.PartRequest, PartTask.PartResponse>() {
				@Override
				public void onException(
						INetTask<PartTask.PartRequest, PartTask.PartResponse> task, Exception e) {
					CommonUtility.tip(BuweiActivity.this, "部位列表加载失败，请检查网络后重试");
				}	
				@Override
				public void onComplete(
						INetTask<PartTask.PartRequest, PartTask.PartResponse> task,PartTask.PartResponse response) {
					try {
						String string = JsonUtil.convert(response);
						JSONArray array = new JSONArray(string);
						// The cache is written only after the text parses as a JSONArray, so text
						// that cannot be shown is never stored.
						dbUtil.saveOrUpdate(BuweiActivity.this.getClass().getSimpleName(), string);//更新到数据库里面
						//显示部位列表
						showBuweiList(array);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			add(task);//添加任务
		}
	}
	
	
	
	//显示部位列表
	void showBuweiList(JSONArray array){
		try {
			ArrayList<SectionRow> rows = new ArrayList<SectionRow>();
			//请求返回部位列表并显示
			String[] buwei_head = new String[array.length()];
			String[][] buwei_content = new String[array.length()][];
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				buwei_head[i] = object.getString("Key");
				JSONArray jArray = object.getJSONArray("Value");
				String[] strings = new String[jArray.length()];
				for (int j = 0; j < jArray.length(); j++) {
					strings[j] = jArray.getString(j);
				}
				buwei_content[i] = strings;
			}
			//处理成SectionRow：1为分组标题，0为条目
			int listPosition = 0,sectionPosition=0;
			for (int i = 0; i < buwei_head.length; i++) {
				SectionRow section = new SectionRow(1, buwei_head[i]);
				section.sectionPosition = sectionPosition;
				section.listPosition = listPosition++;
				rows.add(section);
				for(String s:buwei_content[i]){
					SectionRow row = new SectionRow(0, s);
					row.sectionPosition = sectionPosition;
					row.listPosition = listPosition++;
					rows.add(row);
				}
				sectionPosition++;
			}
			BuweiAdapter adapter = new BuweiAdapter(this, rows);
			list_buwei.setAdapter(adapter);		
			list_buwei.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case cn.weldevel.R.id.btn_left:
				finish();
				break;
			case cn.weldevel.R.id.text_right:
				if (buweiMap.size()>0) {
					Intent intent = new Intent();
					StringBuilder sb = new StringBuilder();
					// HashMap order decides the joined order, not the order of selection. The
					// trailing comma is removed below, so a and b become "a,b".
					for (String string : buweiMap.values()) {
						sb.append(string).append(",");
					}
					if(sb.length()>0&&sb.lastIndexOf(",")!=-1){
						intent.putExtra("identity_key", sb.substring(0, sb.lastIndexOf(",")));
					}
					setResult(Constant.ACTIVITY_CHOOSE_BUWEI, intent);
					finish();
				}else{
					CommonUtility.tip(this, "请选择部位");
				}
				break;
		}
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Only item rows carry a CheckBox tag, which in turn carries the SectionRow. A tap on a
		// row without one does nothing.
		CheckBox checkBox =(CheckBox) view.getTag();
		if(!CommonUtility.isNull(checkBox)){
			SectionRow row = (SectionRow) checkBox.getTag();
			boolean b = checkBox.isChecked();
			checkBox.setChecked(!b);
			//存储到部位列表，准备使用
			if(!b){
				buweiMap.put(row.text,row.text);
			}else{
				buweiMap.remove(row.text);
			}
			//确定选择过多:大于3个部位，就提示
			if (buweiMap.size()>3) {
				CommonUtility.tip(this, "部位选择个数不能超过3个");
				checkBox.setChecked(false);
				buweiMap.remove(row.text);
			}
		}
	}

}
