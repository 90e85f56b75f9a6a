/*
 * Shows a hospital page for the hospital named on a user passed in through UserExtra. onCreate
 * matches that name against GlobalSettings.mHospitalItems and fills the name, address and
 * description from the first usable match. It then queues a HospitalHomeDataTask keyed by the
 * match's full name; with no match, the activity finishes. The task's result fills a doctor list
 * and a treatment list, hiding either section when it has no data. Tapping a treatment converts it
 * for TreatmentDetailActivity, tapping a doctor opens DoctorDetailActivity with that user as JSON,
 * and the right nav button shares the hospital.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.mellatro.adapter.TreatmentProjectListForHospitalAdapter;
import com.mellatro.adapter.UserAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.extra.UserExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.net.HospitalHomeDataTask;
import com.mivatec.skin.net.HospitalHomeDataTask.HospitalHomeDataRequest;
import com.mivatec.skin.net.HospitalHomeDataTask.HospitalHomeDataResponse;
import com.mivatec.skin.net.HospitalHomeDataTask.TreatmentItem;
import com.mivatec.skin.net.entity.Hospital;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;

public class HospitalActivity extends BasicActivity {
	ListView mDoctor, mTreatment;
	TextView mName, mLocation, mDescrption;
	User mUser;
	Hospital.HospitalItem mItem;
	UserAdapter mDoctorAdapter;
	TreatmentProjectListForHospitalAdapter mTreatmentAdapter;
	LinearLayout mDoctorParent;
	LinearLayout mTreatmentParent;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hospital_detail);
		init();
		Intent i = getIntent();
		UserExtra extra = new UserExtra();
		extra.getFrom(i);
		mUser = extra.getUser();
		mName = findViewById(R.id.hospital_name, TextView.class);
		mLocation = findViewById(R.id.hospital_loc, TextView.class);
		mDescrption = findViewById(R.id.desc_content, TextView.class);
		mDoctor = findViewById(R.id.doctor_list, ListView.class);
		mTreatment = findViewById(R.id.treatments_list, ListView.class);
		mTreatment.setOnItemClickListener(new TreatmentOnItemClick());
		mDoctor.setOnItemClickListener(new DoctorOnItemClick());
		mDoctorParent = findViewById(R.id.doctor_parent, LinearLayout.class);
		mTreatmentParent = findViewById(R.id.treatments_parent, LinearLayout.class);
		mDoctorAdapter = new UserAdapter();
		mDoctorAdapter.setActivity(HospitalActivity.this);
		mTreatmentAdapter = new TreatmentProjectListForHospitalAdapter();
		mTreatment.setAdapter(mTreatmentAdapter);
		mDoctor.setAdapter(mDoctorAdapter);
		String hos = mUser.Hospital;
		boolean has = false;
		for (Hospital.HospitalItem item : GlobalSettings.mHospitalItems) {
			// A null or empty hospital name stops the search on the first pass, so has stays false
			// and the activity finishes.
			if (hos == null || hos.equals("")) {
				break;
			}
			// Matching is loose: the name may equal Name or FullName, or either side may contain
			// the other. For example, a user hospital "City Hospital" matches an item whose
			// FullName is "City Hospital East".
			if (item.Name.equals(hos) || item.FullName.equals(hos) || item.Name.contains(hos)
					|| item.FullName.contains(hos) || hos.contains(item.Name) || hos.contains(item.FullName)) {
				// 名称有可以匹配
				if (item.Level == null || item.Level.equals("")) {
					// A name match without a Level is skipped and the search continues, so only
					// items with a Level can be chosen.
					continue;
				}
				// mItem is set only here, and everything after the loop, including onClick,
				// depends on this match.
				mItem = item;
				has = true;
				mName.setText(item.FullName);
				break;
			}
		}
		if (has) {
			setNavTitle(mItem.Name);
			mLocation.setText(mItem.Address);
			mDescrption.setText(mItem.Desc);
			// The share icon is shown only when a match exists, so the share handler always has an
			// mItem.
			setNavRightBtnIcon(R.drawable.btn_share);
			HospitalHomeDataTask task = new HospitalHomeDataTask();
			HospitalHomeDataRequest req = new HospitalHomeDataRequest();
			// The request uses the full name, while the nav title uses the short Name.
			req.hospital = mItem.FullName;
			task.setRequest(req);
			task.addListener(new NetTaskListener<HospitalHomeDataTask.HospitalHomeDataRequest, HospitalHomeDataTask.HospitalHomeDataResponse>() {

				// Failures are ignored, so both lists stay empty but their sections remain
				// visible.
				@Override
				public void onException(INetTask<HospitalHomeDataRequest, HospitalHomeDataResponse> task, Exception ex) {
				}

				@Override
				public void onComplete(INetTask<HospitalHomeDataRequest, HospitalHomeDataResponse> task,
						HospitalHomeDataResponse response) {
					// A null response changes nothing. In a non-null response, a missing or empty
					// doctor_info or treatmentproject hides that list's parent layout.
					if (response != null) {
						if (response.doctor_info != null && response.doctor_info.size() > 0) {
							mDoctorAdapter.setDataProvider(response.doctor_info);
							mDoctorAdapter.notifyDataSetChanged();
						} else {
							mDoctorParent.setVisibility(View.GONE);
						}
						if (response.treatmentproject != null && response.treatmentproject.size() > 0) {
							mTreatmentAdapter.setDataProvider(response.treatmentproject);
							mTreatmentAdapter.notifyDataSetChanged();
						} else {
							mTreatmentParent.setVisibility(View.GONE);
						}
					}
				}
			}

			);
			add(task);
		} else {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// super.onClick runs first for every click; only the right nav button shares, linking by
		// mItem.Name with FullName as the title.
		if (v.getId() == R.id.text_right) {
			ShareUtil.share(this, "http://www.clinicshare.example/Client/TreatmentProject/hospitalHome/hospital/" + mItem.Name,
					mItem.FullName, "");
		}
	}

	private class TreatmentOnItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows here are TreatmentItem entries, so they are copied into the
			// DoctorTreatmentProjectItem type that TreatmentProjectItemExtra takes. Only the
			// discount price, hospital, id, original price and url are carried over.
			TreatmentItem item = (TreatmentItem) mTreatmentAdapter.getDataProvider().get(position);
			DoctorTreatmentProjectItem dt = new DoctorTreatmentProjectItem();
			dt.discount_price = item.discount_price;
			dt.hospital = item.hospital;
			dt.id = item.id;
			dt.original_price = item.original_price;
			dt.url = item.url;
			Intent i = new Intent(getContext(), TreatmentDetailActivity.class);
			TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
			extra.setUser(dt);
			if (extra.putTo(i)) {
				startActivity(i);
			}
		}
	}

	private class DoctorOnItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Doctor rows are UserWrapper entries; only the wrapped User is passed on, serialized
			// to a JSON string.
			User user = ((UserWrapper) mDoctorAdapter.getDataProvider().get(position)).User;
			Intent intent = new Intent(getContext(), DoctorDetailActivity.class);
			try {
				intent.putExtra("identity_key", JsonUtil.convertToObject(user).toString());
				startActivity(intent);
			} catch (Exception e) {
				// A serialization failure is only printed, and no activity opens.
				e.printStackTrace();
			}
		}
	}

}
