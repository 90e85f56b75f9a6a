/*
 * Shows one treatment project passed in by the starting Intent, then adds details fetched from the
 * server. onCreate reads the item through extra, binds every view and adapter, and only then calls
 * initbasic, which fills name, hospital, price, image and address from the item and starts the
 * detail request. The request listener stores the response in mResponse and fills the description,
 * address, comments, tag chips and doctor list. Click handling forwards extra to the reserve and
 * comment screens, shares a link built from the item id, and opens the description in a web view
 * once mResponse exists.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.event.listener.OBitmapLoadCallBack;
import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.FlowLayout;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.mellatro.adapter.SampleUserAdapter;
import com.mellatro.adapter.TreatmentCommentsAdapter;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask;
import com.mivatec.skin.net.TreatmentProjectDetailTask;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.net.entity.UserWrapper;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.ui.ListViewForScrollView;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;

/**
 * 项目详情
 */
public class TreatmentDetailActivity extends BasicActivity implements View.OnClickListener
{
	ImageView mImage;
	TextView mTreatmentName;
	TextView mTreatmentHospital;
	TextView mTreatmentReserve;
	TextView mTreatmentPrice;
	TextView mTreatmentPriceOrign;
	TextView mCall;
	TextView mDesc;
	View mLoadHtml5;

	TextView mAddress;
	/**
	 * Works in both directions: getFrom reads the item from the incoming Intent, and putTo copies
	 * it into the Intents for the reserve and comment screens, which start only when putTo returns
	 * true.
	 */
	TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
	DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem item;

	LinearLayout mCommentParent;

	FlowLayout mFlowLayout;

	SampleUserAdapter mDoctorAdapter;
	TreatmentCommentsAdapter mCommentAdapter;
	ListViewForScrollView mCommentList;
	ListView mDoctorList;
	RelativeLayout mMoreComment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatment_detail);
		init();
		setNavTitle("治疗详情");
		setNavRightBtnIcon(R.drawable.share);
		Intent i = getIntent();
		extra.getFrom(i);
		// initbasic and the share action read item fields directly, so the incoming Intent must
		// carry an item.
		item = extra.getUser();
		mImage = findViewById(R.id.treatment_detail_img, ImageView.class);
		mTreatmentName = findViewById(R.id.treatment_detail_name, TextView.class);
		mTreatmentHospital = findViewById(R.id.treatment_detail_hospital, TextView.class);
		mTreatmentReserve = findViewById(R.id.treatment_reserver, TextView.class);
		mTreatmentPrice = findViewById(R.id.treatment_price, TextView.class);
		mTreatmentPriceOrign = findViewById(R.id.treatment_price_orgin, TextView.class);
		mFlowLayout = findViewById(R.id.skilled, FlowLayout.class);
		mDoctorList = findViewById(R.id.doctor_list, ListView.class);
		mDesc = findViewById(R.id.treatment_desc, TextView.class);
		mLoadHtml5 = findViewById(R.id.load_more_desc, View.class);
		mLoadHtml5.setOnClickListener(this);
		mCommentList = findViewById(R.id.comment_list, ListViewForScrollView.class);
		mDoctorAdapter = new SampleUserAdapter();
		mCommentAdapter = new TreatmentCommentsAdapter();
		mCommentList.setAdapter(mCommentAdapter);
		mDoctorList.setAdapter(mDoctorAdapter);
		mCommentParent = findViewById(R.id.comments_parent, LinearLayout.class);
		mMoreComment = findViewById(R.id.load_more_comments, RelativeLayout.class);
		mCall = findViewById(R.id.treatment_tel, TextView.class);
		mCall.setOnClickListener(this);
		mAddress = findViewById(R.id.hospital_address, TextView.class);
		mTreatmentReserve.setOnClickListener(this);
		mMoreComment.setOnClickListener(this);
		mDoctorList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The cast holds because initbasic fills the doctor adapter only with UserWrapper
				// objects; if JSON conversion throws, the stack trace is printed and no screen
				// opens.
				User user = ((com.mivatec.skin.net.entity.UserWrapper) mDoctorAdapter.getDataProvider().get(position)).User;
				Intent i = new Intent(TreatmentDetailActivity.this, DoctorDetailActivity.class);
				try
				{
					i.putExtra("identity_key", JsonUtil.convert(user));
					startActivity(i);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// Runs last because its request listener writes into the views and adapters bound above.
		initbasic();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.treatment_reserver)
		{
			Intent i = new Intent(TreatmentDetailActivity.this, TreatmentReserveActivity.class);
			if (extra.putTo(i))
			{
				startActivity(i);
			}
		}
		else if (id == R.id.load_more_comments)
		{
			Intent x = new Intent(TreatmentDetailActivity.this, CommentListActivity.class);
			if (extra.putTo(x))
			{
				startActivity(x);
			}
		}
		else if (id == R.id.treatment_tel)
		{
		}
		else if (id == R.id.text_right)
		{
			// The shared link ends with item.id, while the hospital and project name go along as
			// the other two arguments.
			ShareUtil.share(TreatmentDetailActivity.this, "http://www.share.example/WeChat/MenuData/projectInfo/projectid/" + item.id, item.hospital,
					item.name);
		}
		else if (id == R.id.load_more_desc)
		{
			// mResponse stays null until the detail request returns a non-null response, so taps
			// before then do nothing.
			if(mResponse != null){
				Intent y = new Intent(this, WebViewActivity.class);
				y.putExtra("identity_key_1", mResponse.basic_description);
				y.putExtra("identity_key_2", "项目介绍");
				startActivity(y);
				}
		}
	}

	private void initbasic()
	{
		mTreatmentName.setText(item.name);
		mTreatmentHospital.setText(item.hospital);
		// An original price of zero or less shows a consult message in the original-price view,
		// empties the current price and clears strike-through; otherwise, with original 800 and
		// discount 600, the views show "￥600" and a struck "￥800". The flag is set or cleared on
		// the view's Paint with bit operations so that its other paint flags are kept.
		if (item.original_price <= 0)
		{
			mTreatmentPriceOrign.setText("具体价格请咨询医院");
			mTreatmentPrice.setText("");
			mTreatmentPriceOrign.getPaint().setFlags(mTreatmentPriceOrign.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}
		else
		{
			mTreatmentPriceOrign.getPaint().setFlags(mTreatmentPriceOrign.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			mTreatmentPrice.setText("￥" + item.discount_price);
			mTreatmentPriceOrign.setText("￥" + item.original_price);
		}
		mBitmapUtils.display(mImage, item.url, new OBitmapLoadCallBack());
		// Shows the item's address at once; the detail response later replaces it, even with the
		// placeholder if the response has no address.
		if (item.hospital_address != null && !item.hospital_address.isEmpty())
		{
			mAddress.setText(item.hospital_address);
		}

		// 加载项目详情
		TreatmentProjectDetailTask dtask = new TreatmentProjectDetailTask();
		TreatmentProjectDetailTask.TreatmentProjectDetailRequest dreq = new TreatmentProjectDetailTask.TreatmentProjectDetailRequest();
		// The numeric id is turned into text by concatenating it with an empty string, because the
		// request field is a string.
		dreq.id = "" + item.id;
		dtask.setRequest(dreq);
		dtask.addListener(new NetTaskListener<TreatmentProjectDetailTask.TreatmentProjectDetailRequest, TreatmentProjectDetailTask.TreatmentProjectDetailResponse>()
		{
			@Override
			public void onComplete(INetTask<TreatmentProjectDetailTask.TreatmentProjectDetailRequest, TreatmentProjectDetailTask.TreatmentProjectDetailResponse> task,
					TreatmentProjectDetailTask.TreatmentProjectDetailResponse response)
			{
				if (response != null)
				{
					// Saved even when parts of the response are empty, which is what lets the
					// description tap open the web view.
					mResponse = response;
					if (response.basic_description != null && !response.basic_description.trim().equals(""))
					{
					}
					// Empty text falls back to the placeholder here, as does a blank address
					// below; this check does not trim, so whitespace-only text is shown as it is,
					// while the address check trims.
					if (response.other_description != null && !response.other_description.equals(""))
					{
						mDesc.setText(response.other_description);
					}
					else
					{
						mDesc.setText("暂无");
					}
					if (response.hospital_address != null && !response.hospital_address.trim().equals(""))
					{
						mAddress.setText(response.hospital_address);
					}
					else
					{
						mAddress.setText("暂无");
					}
					// The comment section is made visible only when at least one comment came
					// back; otherwise it keeps the visibility set by the layout.
					if (response.comments != null && response.comments.size() > 0)
					{
						mCommentParent.setVisibility(View.VISIBLE);
						mCommentAdapter.setDataProvider(response.comments);
						mCommentAdapter.notifyDataSetChanged();
					}
					// Each call appends one more chip to the same flow layout, so call order is
					// display order: category, keywords, then hospital level in style 0.
					loadFlowlayoutData(mFlowLayout, 1, response.category);
					loadFlowlayoutData(mFlowLayout, 1, response.keywords);
					loadFlowlayoutData(mFlowLayout, 0, response.hospital_Info.level);
					if (response.doctor_info != null && response.doctor_info.size() > 0)
					{
						mDoctorList.setVisibility(View.VISIBLE);
						// Each User is wrapped with its Uid copied because the adapter and the
						// item-click handler both work on UserWrapper entries.
						ArrayList<UserWrapper> Users = new ArrayList<UserWrapper>();
						for (User u : response.doctor_info)
						{
							UserWrapper wrapper = new UserWrapper();
							wrapper.Uid = u.Uid;
							wrapper.User = u;
							Users.add(wrapper);
						}
						mDoctorAdapter.setDataProvider(Users);
						mDoctorAdapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onException(INetTask<TreatmentProjectDetailTask.TreatmentProjectDetailRequest, TreatmentProjectDetailTask.TreatmentProjectDetailResponse> task,
					Exception e)
			{
				// Only a toast is shown; the views keep the values initbasic set from the item.
				toast("网络异常");
			}
		});
		add(dtask);
	}

	/**
	 * Builds one chip. Style 0 uses the round_btn_frame_red_white background and passes str to
	 * CommonUtility.setHosLevel instead of setting the text directly; any other value sets str as
	 * plain text on round_btn_frame_white. Both get 10sp text, 17dp height and 6dp side padding,
	 * converted to pixels with OUtil.dp2px.
	 */
	private void loadFlowlayoutData(FlowLayout mparent, int i, String str)
	{
		TextView symptomButton = new TextView(getContext());
		if (i == 0)
		{
			symptomButton.setTextColor(Color.parseColor("#757A86"));
			symptomButton.setBackgroundResource(R.drawable.round_btn_frame_red_white);
			CommonUtility.setHosLevel(symptomButton, str);
		}
		else
		{
			symptomButton.setTextColor(getResources().getColor(R.color.text_tip));
			symptomButton.setBackgroundResource(R.drawable.round_btn_frame_white);
			symptomButton.setText(str);
		}
		symptomButton.setTextSize(10f);
		symptomButton.setHeight((int) OUtil.dp2px(getContext(), 17));
		symptomButton.setPadding((int) OUtil.dp2px(getContext(), 6), (int) OUtil.dp2px(getContext(), 0),
				(int) OUtil.dp2px(getContext(), 6), (int) OUtil.dp2px(getContext(), 0));
		symptomButton.setGravity(Gravity.CENTER_VERTICAL);
		mparent.addView(symptomButton);
		mparent.setMaxLines(-1);
	}

	/**
	 * Holds the latest detail response; it is null until onComplete receives one, and the
	 * load_more_desc click reads it.
	 */
	TreatmentProjectDetailTask.TreatmentProjectDetailResponse mResponse;
}
