/*
 * Binds each QuestionAnswer to a row showing the patient's sex and age, the question text and age,
 * a status badge, an optional reward amount, patient pictures and the answering doctor's block.
 * onContainerChanged prepares the shared image loader and badge padding that onResume later reads.
 * getItemView creates a QuestionItemView per row, whose onCreate looks the views up once and whose
 * onResume refills them for whatever item the row now holds. setShowTitle stores the title flag
 * and a reference to the current data list, and onResume scans that stored list to place a section
 * title.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.o.app.ui.photo.PhotoActivity;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.Question;
import com.mivatec.skin.net.entity.QuestionAnswer;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.StringArrayUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the QuestionAnswer list.
 */
public class QuestionAdapter extends OAdapter<QuestionAnswer>
{
    /**
     * One image loader shared by every row, created in onContainerChanged and used for both
     * patient pictures and doctor avatars.
     */
    protected BitmapUtils mBitmapUtils;
    /**
     * Horizontal badge padding of 6dp, converted to pixels so it scales with screen density; mPadH
     * below is the 3dp vertical padding.
     */
    int mPad;
    int mPadH;
    /**
     * When true, onResume scans the answers list to decide which single row shows the section
     * title; when false every title is hidden.
     */
    boolean mShowTitle ;
    /**
     * List reference taken from getDataProvider in setShowTitle; the title scan in onResume reads
     * this, so setShowTitle(true) has to run before rows bind with the title on.
     */
    List<QuestionAnswer> answers;
    /**
     * Re-creates the loader and recomputes the padding pixels from the current context; onResume
     * depends on all three fields being set.
     */
    protected void onContainerChanged()
    {
        mBitmapUtils = new BitmapUtils(getContext());
        mPad = (int)OUtil.dp2px(getContext(), 6);
        mPadH = (int)OUtil.dp2px(getContext(), 3);
    }

    /**
     * 创建每个条目(itemView) 显示的view
     * @return
     */
    public IItemView<QuestionAnswer> getItemView()
    {
        return new QuestionItemView(getContext());
    }
    /**
     * Stores the flag and captures the data list in the same call, so turning the title on also
     * refreshes the list the scan uses.
     */
    public void setShowTitle(boolean isShowTitle) {
        mShowTitle = isShowTitle;
        answers = getDataProvider();
    }

        /**
         * QuestionItemView,内部类
         * 每个条目(itemView) 显示的view
         */
    class QuestionItemView extends OItemView<QuestionAnswer>
    {
        protected TextView mDoctorNameText;
        protected TextView mDoctorTitleText;
        protected TextView mContentText;
        protected TextView mProfileText;//展示个人信息 年龄，性别
        protected TextView mDateText;  // 时间
        protected OImageView mDoctorImage;   // 头像

        protected TextView mZhenDuanText;   //诊断
        protected View mAnswerTopLine;
        protected LinearLayout mAnswerDetailLayout;//回答者总布局

        protected TextView mXuanShangText;  //悬赏金额
        protected TextView mXuanShangStatusText;//悬赏订单状态
        protected RelativeLayout layout_title;
        protected TextView tv_title;
        protected TextView add_line_1;

        protected LinearLayout mImgsLayout;
        protected HorizontalScrollView mImgsScroll;
        public QuestionItemView(Context context)
        {
            super(context);
        }

        /**
         * 初始化布局和控件
         */
        public void onCreate()
        {
            // Runs once per row view; the found views are kept in fields and refilled by every
            // later onResume for recycled rows.
            this.setContentView(R.layout.item_question_2015);
            mContentText = findViewById(R.id.text_content,TextView.class);
            mProfileText = findViewById(R.id.text_profile, TextView.class);
            mXuanShangText = findViewById(R.id.text_xuanshang_num, TextView.class);
            mXuanShangStatusText = findViewById(R.id.text_xuanshang_status, TextView.class);
            mDateText = findViewById(R.id.text_date, TextView.class);
            mImgsScroll = findViewById(R.id.hsv_imgs, HorizontalScrollView.class);
            mImgsLayout = findViewById(R.id.ll_imgs, LinearLayout.class);
            mAnswerTopLine = findViewById(R.id.ll_detail_line, View.class);
            mAnswerDetailLayout = findViewById(R.id.ll_detail, LinearLayout.class);

            mDoctorImage = findViewById(R.id.img_doctor_icon, OImageView.class);
            mZhenDuanText = findViewById(R.id.text_zhenduan, TextView.class);
            mDoctorNameText = findViewById(R.id.text_doctor_name,TextView.class);
            mDoctorTitleText = findViewById(R.id.text_doctor_title_hospital,TextView.class);
            tv_title = findViewById(R.id.tv_title, TextView.class);
            add_line_1 = findViewById(R.id.add_line_1, TextView.class);
            layout_title = findViewById(R.id.layout_title, RelativeLayout.class);
        }

        /**
         * 将具体数据与相应的 view绑定
         * 注意：复用的view可能带有过期数据，所以在数据为空时
         * 要进行相应的处理,如 setVisibility（View.GONE）等操作
         */
        public void onResume()
        {
            //================== 关于个人信息 的处理
            StringBuilder sbProfile = new StringBuilder();
            // 性别
            String subSex = GlobalSettings.getSex(mDataProvider.Question.Sex);
            // A sex text that getSex returns empty is skipped, and an Age of 0 counts as unknown,
            // so sex text plus Age 30 gives "<sex>  ,  30岁".
            if(!OUtil.isEmpty(subSex))
            {
                sbProfile.append(subSex);
            }
            // 年龄
            if (mDataProvider.Question.Age != 0){
                sbProfile.append("  ,  ").append(mDataProvider.Question.Age).append("岁");
            }
            // If replace throws, for example a NullPointerException when Content is null, the raw
            // Content is set instead.
            try {
                mContentText.setText(mDataProvider.Question.Content.replace("\n", ""));
            } catch (Exception e) {
                mContentText.setText(mDataProvider.Question.Content);
            }
            if(mDataProvider.Question.CreateTime != null){
                String ms = CommonUtility.getTimeDiff(mDataProvider.Question.CreateTime.toString(), 5, 10);
                mDateText.setText(ms);
            }
            // For statuses 1 to 3, padding is set after setBackgroundResource because applying a
            // new background can replace the view's padding with the drawable's own.
            mXuanShangStatusText.setVisibility(View.VISIBLE);
            int status = mDataProvider.Question.Status;
            if(status == 1) {
                mXuanShangStatusText.setText("待接单");
                mXuanShangStatusText.setTextColor(Color.parseColor("#F5A623"));
                mXuanShangStatusText.setBackgroundResource(R.drawable.bg_tv_daijiedan);
                mXuanShangStatusText.setPadding(mPad, mPadH, mPad, mPadH);
                mXuanShangStatusText.setClickable(true);
            } else if(status == 2) {
                mXuanShangStatusText.setText("待解答");
                mXuanShangStatusText.setTextColor(Color.parseColor("#EA6F7E"));
                mXuanShangStatusText.setBackgroundResource(R.drawable.bg_tv_dengdaijieda);
                mXuanShangStatusText.setPadding(mPad, mPadH, mPad, mPadH);
                mXuanShangStatusText.setClickable(false);
            } else if(status == 3) {
                mXuanShangStatusText.setTextColor(Color.parseColor("#5ABEB4"));
                mXuanShangStatusText.setBackgroundResource(R.drawable.bg_tv_yijieda);
                mXuanShangStatusText.setPadding(mPad, mPadH, mPad, mPadH);
                mXuanShangStatusText.setText("已解答");
                mXuanShangStatusText.setClickable(false);
            }
            if (mShowTitle) {
                // The loop keeps only the first pos found, so with several 2→3 transitions the
                // first one wins; statuses 2,2,3,3 give pos 2. The scan is linear and runs for every row
                // bound.
                QuestionAnswer preanswer = null;
                int pos = -1;
                // 标题显示在从状态2转到状态3的第一个条目上
                for(QuestionAnswer answer:answers){
                    // indexOf returns the first element that equals this answer, so with equal
                    // duplicates pos points at the earlier copy.
                    if (pos == -1&&preanswer!=null&&preanswer.Question.Status == Question.STATUS_ANSWERING&&answer.Question.Status==Question.STATUS_ANSWERED) {
                        pos = answers.indexOf(answer);
                    }
                    preanswer = answer;
                }
                // The row's own position is also found through indexOf; for statuses ANSWERING
                // then ANSWERED at indexes 0 and 1, pos is 1 and only the row at index 1 shows the
                // title.
                int curpos = answers.indexOf(mDataProvider);
                if(pos!=-1&&pos==curpos){
                     layout_title.setVisibility(View.VISIBLE);
                    tv_title.setVisibility(View.VISIBLE);
                } else{
                    // Hidden explicitly on every other row because a recycled view may still show
                    // the title from an earlier binding.
                    layout_title.setVisibility(View.GONE);
                    tv_title.setVisibility(View.GONE);
                }
            }else{
                layout_title.setVisibility(View.GONE);
                tv_title.setVisibility(View.GONE);
            }

            // isXuanShangDivideLine never changes from false, so the amount never gets a trailing
            // separator; only the profile text gets "  |  " when the question has a cost.
            boolean isXuanShangDivideLine = false;
            boolean isDivideLine = false;
            // Is_Cost of 1 shows the Cost after a yuan sign and marks the profile for a separator;
            // any other value hides the amount.
            if(mDataProvider.Question.Is_Cost == 1) {
                isDivideLine = true;
                mXuanShangText.setVisibility(View.VISIBLE);
                mXuanShangText.setText("￥" + mDataProvider.Question.Cost + (isXuanShangDivideLine == true ? "  |  " : ""));
            } else {
                mXuanShangText.setVisibility(View.GONE);
            }
            if(isDivideLine) {
                sbProfile.append("  |  ");
            }
            // With sex, Age 30 and a cost, the profile reads "<sex>  ,  30岁  |  " followed
            // visually by the amount view.
            mProfileText.setText(sbProfile);
            //================= 处理患者图片
            if(CommonUtility.isDoctor() && CommonUtility.isCert()) {
                final ArrayList<String> pics = mDataProvider.Question.Pic;
                // Cleared first because a recycled row would otherwise keep image views from the
                // previous question.
                mImgsLayout.removeAllViews();
                if (pics.size() > 0) {
                    mImgsScroll.setVisibility(View.VISIBLE);
                    for (int i = 0; i < pics.size(); i++) {
                        OImageView layout = new OImageView(getContext());
                        layout.setIsRoundRect(true);
                        layout.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Each picture is a 70dp square with an 8dp right margin inside the
                        // horizontal strip.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) OUtil.dp2px(getContext(), 70), (int) OUtil.dp2px(getContext(), 70));
                        layoutParams.setMargins(0, 0, (int) OUtil.dp2px(getContext(), 8), 0);
                        layout.setLayoutParams(layoutParams);
                        // The tag holds the picture's index so the click handler can open the
                        // viewer at that photo.
                        layout.setTag(i);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The viewer gets bare names as full-size "_src.jpg" URLs and full
                                // URLs as they are, while the row itself shows "_th.jpg" thumbnails.
                                Context context = getContext();
                                ArrayList<String> paths = new ArrayList<String>();
                                // The list is rebuilt from mDataProvider when clicked, not from
                                // the pics captured at bind time, so it reflects the item the row
                                // holds at that moment.
                                int length = mDataProvider.Question.Pic.size();
                                for (int i = 0; i < length; i++) {
                                    String pic = mDataProvider.Question.Pic.get(i);
                                    paths.add(pic.contains(GlobalSettings.HTTP) ? pic : "http://pics.example/mfpic/" +
                                            pic + "_src.jpg");
                                }
                                int index = (int) v.getTag();
                                PhotoExtra extra = new PhotoExtra();
                                extra.setDisplayedIndex(index);
                                extra.setPhotos(paths);
                                Intent intent = new Intent(context, PhotoActivity.class);
                                extra.putTo(intent);
                                context.startActivity(intent);
                            }
                        });
                        String tmp = pics.get(i);
                        String path;
                        // Values already containing GlobalSettings.HTTP are used as given; bare
                        // names get the fixed picture host prefix and the thumbnail suffix.
                        if (tmp.contains(GlobalSettings.HTTP)) {
                            path = tmp;
                        } else {
                            path = "http://pics.example/mfpic/" + tmp + "_th.jpg";
                        }
                        mBitmapUtils.display(layout, path);
                        mImgsLayout.addView(layout);
                    }
                }else{
                    mImgsScroll.setVisibility(View.GONE);
                }
            }else{
                mImgsScroll.setVisibility(View.GONE);
            }


            //================== 其他 答案 信息

            if(mDataProvider.Question.Status != Question.STATUS_PRE_ANSWER) {
                if(!OUtil.isEmpty(mDataProvider.Doctor_User.Name)) {
                    mAnswerTopLine.setVisibility(View.VISIBLE);
                    mAnswerDetailLayout.setVisibility(View.VISIBLE);
                }
                else{
                    mAnswerTopLine.setVisibility(View.GONE);
                    mAnswerDetailLayout.setVisibility(View.GONE);
                }
            } else{
                mAnswerTopLine.setVisibility(View.GONE);
                mAnswerDetailLayout.setVisibility(View.GONE);
            }

            if(mDataProvider.Question.Status != Question.STATUS_PRE_ANSWER && !OUtil.isEmpty(mDataProvider.Doctor_User.Name)) {//状态不为1且用户名不为空的情况才有 此处代码
                // 设置医生头像
                String path = mDataProvider.Doctor_User.Pic;
                // An avatar name without a dot is treated as bare and gets "_th.jpg", so "abc"
                // becomes "abc_th.jpg" while "abc.png" is kept, and the host prefix is added in
                // both cases.
                if (path.lastIndexOf(".") == -1) {
                    path += "_th.jpg";
                }
                path = "http://pics.example/mfpic/" + path;
                // The question's Sex, not a doctor field, is passed to the avatar helper.
                CommonUtility.displayHeadImage(mDoctorImage, mBitmapUtils, path, getContext().getResources(), mDataProvider.Question.Sex);
                // 设置医生姓名
                mDoctorNameText.setText(mDataProvider.Doctor_User.Name);
                // 设置医生 医院 职务等信息
                StringBuilder sb = new StringBuilder();
                // Each non-blank part is prefixed with " | ", so professional A and hospital B
                // give " | A | B" and neither gives empty text.
                String professional = StringArrayUtil.toString(mDataProvider.Doctor_User.Professional);
                if(professional!=null && !professional.trim().equals("")){
                    sb.append(" | ");
                    sb.append(professional);
                }

                if(mDataProvider.Doctor_User.Hospital!=null && !mDataProvider.Doctor_User.Hospital.trim().equals("")){
                    sb.append(" | ");
                    sb.append(mDataProvider.Doctor_User.Hospital);
                    System.out.println("============QuestionAdpter===hospital===1111111111111========" + mDataProvider.Doctor_User.Hospital_ShortName);
                    System.out.println("============QuestionAdpter===Hospital===2222222222222========" + mDataProvider.Doctor_User.Hospital);
                }
                mDoctorTitleText.setText(sb);

                // A non-empty Malady is shown in double quotes; otherwise placeholder text is
                // shown.
                if(!OUtil.isEmpty(mDataProvider.Answer.Malady)) {
                    mZhenDuanText.setText("\"" + mDataProvider.Answer.Malady + "\"");
                } else {
                    mZhenDuanText.setText("等待医生创建解答...");
                }
            }
        }
    }
}
