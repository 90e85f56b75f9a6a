package com.mivatec.skin.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.json.JsonUtil;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mellatro.adapter.HomePageInformationAdapter;
import com.mivatec.skin.CommunityTopicDetailActivity;
import com.mivatec.skin.DoctorQuestionActivity;
import com.mivatec.skin.GoodQuestionActivity;
import com.mivatec.skin.InformationActivity;
import com.mivatec.skin.InformationDetailActivity;
import com.mivatec.skin.PatientOfDoctorActivity1;
import com.mivatec.skin.QuestionDetailActivity;
import com.mivatec.skin.SessionActivity;
import com.mivatec.skin.net.CommunitygetHotListTask;
import com.mivatec.skin.net.HomePageDataGetTask;
import com.mivatec.skin.net.InformationGetListTask;
import com.mivatec.skin.net.QuestionGetListTask;
import com.mivatec.skin.net.entity.CommunityTopic;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.receiver.MessageReceiver;
import com.mivatec.skin.util.FixedSpeedScroller;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.widget.VerticalPagerAdapter;
import com.mivatec.skin.widget.VerticalViewPager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HomePageFragment extends BasicFragment implements View.OnClickListener
{
	public HomePageFragment(Context context)
	{
		super(context);
	}

	public HomePageFragment(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public HomePageFragment(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	VerticalViewPager mViewPage;
	ArrayList<QuestionAnswer> mUnanswerQuestions = new ArrayList<QuestionAnswer>();
	TextView tip_mesage, right_session;
	ListView mList;
	TextView mUnanswer;
	TextView mNoAnswer;
	BitmapUtils mBitmapUtils;
	HomePageInformationAdapter mInformationAdapter;
	ArrayList<InformationGetListTask.Information> mInformations;
	LayoutInflater inflater;
	SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
	BasicActivity activity;
	MyAdapter mUnanswerAdapter;
	View mDivider;
	ArrayList<QuestionAnswer> Questions;
	ArrayList<InformationGetListTask.Information> InfoView;
	HomePageDataGetTask.HomePageData mRes;
	CommunityTopic mPlates;

	@Override
	public void onCreate()
	{
		super.onCreate();

		this.setContentView(R.layout.fragment_homepage);
		mDivider = this.findViewById(R.id.first_divider, View.class);
		mNoAnswer = this.findViewById(R.id.no_answer, TextView.class);
		tip_mesage = this.findViewById(R.id.tip_mesage, TextView.class);
		right_session = this.findViewById(R.id.right_session, TextView.class);
		mViewPage = this.findViewById(R.id.question_viewpage, VerticalViewPager.class);
		mUnanswer = this.findViewById(R.id.right_unanswer, TextView.class);
		init();
		mBitmapUtils = new BitmapUtils(this.getContext());
		this.setNavTitle("首页");
		this.setNavLeftBtnNoDrawable();
		mRes = GlobalSettings.getHomepageData(getContext());
		InformationGetListTask.InformationData data = GlobalSettings
				.getHomepageInformation(this.getContext());
		if (data != null)
			mInformations = data.Informations;
		activity = (BasicActivity) getTag();
		mList = this.findViewById(R.id.information, ListView.class);
		mInformationAdapter = new HomePageInformationAdapter();
		mList.setAdapter(mInformationAdapter);
		mList.setFooterDividersEnabled(false);
		mInformationAdapter.setDataProvider(mInformations);
		IntentFilter filter = new IntentFilter("HomePageFragment.noRead");
		this.getContext().registerReceiver(noReadView, filter);
		mUnanswerAdapter = new MyAdapter();
		mViewPage.setAdapter(mUnanswerAdapter);

		this.findViewById(R.id.doctor, TextView.class).setOnClickListener(this);
		this.findViewById(R.id.homepage_question_answer, TextView.class).setOnClickListener(this);
		this.findViewById(R.id.question_category, TextView.class).setOnClickListener(this);
		this.findViewById(R.id.cosmetics, TextView.class).setOnClickListener(this);
		mList.setOnItemClickListener(new InformationOnItemclickListener());

		TextView infomore = this.findViewById(R.id.information_more, TextView.class);
		infomore.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getContext(), InformationActivity.class);
				HomePageFragment.this.startActivity(i);
			}
		});
	}

	/**
	 * 使用反射mScroller变量，修改时间
	 */
	private void setScrollTime()
	{
		try
		{
			Field mScroller = VerticalViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);

			Interpolator sInterpolator = new AccelerateDecelerateInterpolator();

			FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPage.getContext(), sInterpolator);

			mScroller.set(mViewPage, scroller);
		} catch (NoSuchFieldException e)
		{
		} catch (IllegalArgumentException e)
		{
		} catch (IllegalAccessException e)
		{
		}
	}

	/* 热帖 */
	private void loadDatahot()
	{
		mhotRequest.step = 10;
		mhotRequest.page = 1;
		mhotRequest.pid = 1;
		CommunitygetHotListTask task = new CommunitygetHotListTask();
		task.setRequest(mhotRequest);
		task.addListener(new NetTaskListener<CommunitygetHotListTask.CommunitygetHotListRequest, CommunitygetHotListTask.CommunitygetHotListResponse>()
		{

			@Override
			public void onException(
					INetTask<CommunitygetHotListTask.CommunitygetHotListRequest, CommunitygetHotListTask.CommunitygetHotListResponse> task,
					Exception e)
			{
			}

			@Override
			public void onComplete(
					INetTask<CommunitygetHotListTask.CommunitygetHotListRequest, CommunitygetHotListTask.CommunitygetHotListResponse> task,
					CommunitygetHotListTask.CommunitygetHotListResponse response)
			{
				if (response.code != 200)
				{
					HomePageFragment.this.toast(R.string.server_unavailable);
				}
			}
		});
		add(task);
	}

	private void setHomePageQuestion(QuestionAnswer questionAnswer)
	{
		TextView content = findViewById(R.id.question_content, TextView.class);
		OImageView img = findViewById(R.id.question_icon, OImageView.class);
		TextView answer = findViewById(R.id.question_answer, TextView.class);
		content.setText(questionAnswer.Question.Content);
		answer.setText(questionAnswer.Answer.Malady);
		CommonUtility.displayHeadImageOnly(img, mBitmapUtils,
				questionAnswer.Patient_User.Pic, this.getResources(),
				questionAnswer.Patient_User.Sex);
		RelativeLayout parent = findViewById(R.id.to_question, RelativeLayout.class);
		parent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getContext(), GoodQuestionActivity.class);

				HomePageFragment.this.startActivity(intent);
			}
		});
	}

	private void setPlate(final CommunityTopic communityTopic)
	{
		TextView mDoctor = findViewById(R.id.plate_doctor, TextView.class);
		TextView mHos = findViewById(R.id.plate_hos, TextView.class);
		TextView time = findViewById(R.id.plate_time, TextView.class);
		TextView content = findViewById(R.id.plate_content, TextView.class);
		mDoctor.setText(communityTopic.cuser.name);
		mHos.setText(communityTopic.cuser.hospital);
		time.setText(mFormat.format(communityTopic.ctime));
		final LinearLayout imgs = findViewById(R.id.ll_imgs, LinearLayout.class);
		imgs.removeAllViews();
		if (communityTopic.pic != null && communityTopic.pic.size() > 0)
		{
			for (int i = 0; i < communityTopic.pic.size(); i++)
			{
				String tmp = communityTopic.pic.get(i).thumbname;
				String path = tmp.contains(GlobalSettings.HTTP) ? tmp
						: "http://www.skin-images.example/mfpic/" + tmp + "_src.jpg";
				onPicPhotoComplete(imgs, path);
			}
		}
		else
		{
			content.setText(communityTopic.content);
		}
		RelativeLayout parent = findViewById(R.id.to_plate, RelativeLayout.class);
		parent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getContext(), CommunityTopicDetailActivity.class);
				try
				{
					intent.putExtra("identity_key", JsonUtil.convert(communityTopic));
					intent.putExtra("identity_key1", false);

					HomePageFragment.this.startActivity(intent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	protected void onPicPhotoComplete(LinearLayout imgs, String path)
	{
		if (CommonUtility.isNull(inflater))
		{
			inflater = LayoutInflater.from(getContext());
		}
		View view = inflater.inflate(R.layout.item_img, null);
		ImageView imgShow = (ImageView) view.findViewById(R.id.img_show);
		ImageView imgDelete = (ImageView) view.findViewById(R.id.img_delete);
		imgDelete.setVisibility(View.GONE);
		mBitmapUtils.display(imgShow, path);
		view.setTag(path);
		imgs.addView(view, 0);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		loadUnanswerQuestion();
		mPlates = GlobalSettings.getHomepagePlate(getContext());
		if (mPlates == null)
			GlobalSettings.getCommunitygetHotList(activity, h);
		else
			setPlate(mPlates);
		if (mRes == null)
		{
			GlobalSettings.getHomePageData(activity, h);
			hideUnanswer();
		}
		else if (mRes.Questions != null && mRes.Questions.size() > 0)
			setHomePageQuestion(mRes.Questions.get(0));
		if (mInformations == null)
			GlobalSettings.getHomePageInformation(activity, h);
		else
		{
			mInformationAdapter.setDataProvider(mInformations);
			mInformationAdapter.notifyDataSetChanged();
		}
		hViewpager.sendEmptyMessageDelayed(0, 3000);
		if (MessageReceiver.noReadChat > 0)
		{
			right_session.setVisibility(View.VISIBLE);
		}
		else
		{
			right_session.setVisibility(View.GONE);
		}
		if (MessageReceiver.noReadNotify > 0)
		{
			tip_mesage.setVisibility(View.VISIBLE);
		}
		else
		{
			tip_mesage.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		hViewpager.removeMessages(0);
	}

	final Handler hViewpager = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (null != mViewPage)
			{
				int current = mViewPage.getCurrentItem();
				int count = mUnanswerAdapter.getCount();
				if (current + 1 < count)
				{
					mViewPage.setCurrentItem(current + 1);
				}
				else
				{
					mViewPage.setCurrentItem(0);
				}
				mUnanswerAdapter.notifyDataSetChanged();
				hViewpager.sendEmptyMessageDelayed(0, 3000);
			}
		}
	};

	private void loadUnanswerQuestion()
	{
		if (GlobalSettings.sUser != null && GlobalSettings.sUser.Uid != null)
		{
			QuestionGetListTask task = new QuestionGetListTask();
			QuestionGetListTask.QuestionGetListRequest req = new QuestionGetListTask.QuestionGetListRequest();
			req.doctor_uid = GlobalSettings.sUser.Uid;
			req.startQid = 0L;
			req.statuses = new ArrayList<Integer>();
			req.statuses.add(2);
			task.setRequest(req);
			add(task);
			task.addListener(new NetTaskListener<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse>()
			{

				@Override
				public void onComplete(
						INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
						QuestionGetListTask.QuestionGetListResponse response)
				{
					if (response != null && response.ResultCode == 200)
					{
						mUnanswerQuestions = response.Res.Questions;
						mUnanswerAdapter.notifyDataSetChanged();
						hideUnanswer();
					}
				}

				@Override
				public void onException(
						INetTask<QuestionGetListTask.QuestionGetListRequest, QuestionGetListTask.QuestionGetListResponse> task,
						Exception e)
				{
					e.printStackTrace();
					hideUnanswer();
				}
			});
		}
	}

	private void hideUnanswer()
	{
		// 隐藏答复
		if (mUnanswerQuestions == null || mUnanswerQuestions.size() == 0)
		{
			mDivider.setVisibility(View.GONE);
			mNoAnswer.setVisibility(View.GONE);
			mViewPage.setVisibility(View.GONE);
			mUnanswer.setVisibility(View.GONE);
		}
		else
		{
			mDivider.setVisibility(View.VISIBLE);
			mNoAnswer.setVisibility(View.VISIBLE);
			mViewPage.setVisibility(View.VISIBLE);
			mUnanswer.setVisibility(View.VISIBLE);
			mUnanswer.setText("" + mUnanswerQuestions.size());
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.doctor)
		{
			Intent i = new Intent(getContext(), DoctorQuestionActivity.class);
			this.startActivity(i);
		}
		else if (id == R.id.homepage_question_answer)
		{
			Intent intent = new Intent(getContext(), SessionActivity.class);
			intent.putExtra("isNotify", false);
			this.startActivity(intent);
		}
		else if (id == R.id.question_category)
		{
			Intent intent1 = new Intent(getContext(), SessionActivity.class);
			intent1.putExtra("isNotify", true);
			this.startActivity(intent1);
		}
		else if (id == R.id.cosmetics)
		{
			Intent i1 = new Intent(getContext(), PatientOfDoctorActivity1.class);
			this.startActivity(i1);
		}
	}

	Handler h = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int code = msg.arg1;
			if (code == 0)
			{
				HomePageDataGetTask.HomePageData Res = (HomePageDataGetTask.HomePageData) msg.obj;
				mRes = (HomePageDataGetTask.HomePageData) msg.obj;
				Questions = mRes.Questions;
				InfoView = mRes.InfoView;
				if (Res.Questions != null && Res.Questions.size() > 0)
				{
					setHomePageQuestion(Res.Questions.get(0));
				}
			}
			else if (code == 1)
			{
				InformationGetListTask.InformationData Res = (InformationGetListTask.InformationData) msg.obj;
				mInformations = Res.Informations;
				mInformationAdapter.setDataProvider(mInformations);
				mInformationAdapter.notifyDataSetChanged();
			}
			else if (code == 2)
			{
				ArrayList<CommunityTopic> data = (ArrayList<CommunityTopic>) msg.obj;
				if (data != null && data.size() > 0)
					setPlate(data.get(0));
			}
		}
	};
	CommunitygetHotListTask.CommunitygetHotListRequest mhotRequest = new CommunitygetHotListTask.CommunitygetHotListRequest();

	private class MyAdapter extends VerticalPagerAdapter
	{

		@Override
		public int getCount()
		{
			return mUnanswerQuestions.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == ((View) object);
		}

		@Override
		public void destroyItem(ViewGroup container, final int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			TextView text = new TextView(getContext());
			text.setText(mUnanswerQuestions.get(position).Question.Content);
			text.setTextColor(Color.parseColor("#666666"));
			text.setTextSize(13);
			text.setSingleLine(true);
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setClickable(true);
			text.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(getContext(), QuestionDetailActivity.class);
					try
					{
						intent.putExtra("identity_key", JsonUtil.convert(mUnanswerQuestions.get(position)));
						HomePageFragment.this.startActivity(intent);
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			container.addView(text);
			return text;
		}

	}

	private class InformationOnItemclickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent i = new Intent(getContext(), InformationDetailActivity.class);
			try
			{
				i.putExtra("identity_key_1", JsonUtil.convert(mInformations.get(position)));
				i.putExtra("identity_key", 3);
				HomePageFragment.this.startActivity(i);
			} catch (Exception e)
			{

			}

		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (noReadView != null)
		{
			CommonUtility.unRegisteReciver((Activity) this.getContext(), noReadView);
		}
	}

	BroadcastReceiver noReadView = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (HomePageFragment.this.getVisibility() == View.VISIBLE)
			{
				if (MessageReceiver.noReadChat > 0)
				{
					right_session.setVisibility(View.VISIBLE);
				}
				if (MessageReceiver.noReadNotify > 0)
				{
					tip_mesage.setVisibility(View.VISIBLE);
				}
			}

		}
	};
}
