/*
 * Binds Comment entries to rows that show the comment text, the commenter's name, the comment time
 * and an avatar. onContainerChanged creates the BitmapUtils that all rows share, so it must have
 * run before any row's onResume. Each row looks up its views once in onCreate, and onResume copies
 * the current Comment into them.
 */
package com.mellatro.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.o.app.adapter.IItemView;
import cn.o.app.adapter.OAdapter;
import cn.o.app.adapter.OItemView;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.net.entity.Comment;
import com.mivatec.skin.utils.CommonUtility;

public class TreatmentCommentsAdapter extends OAdapter<Comment> {

    protected BitmapUtils mBitmapUtils;

    @Override
    protected void onContainerChanged() {
        mBitmapUtils = new BitmapUtils(getContext());
    }

    @Override
    public IItemView<Comment> getItemView() {
        return new TreatmentProjectCommentsItemView(getContext());
    }

    class TreatmentProjectCommentsItemView extends OItemView<Comment> {

        OImageView mImage;
        TextView mComment;  //评论内容
        TextView mName;  //评论人
        TextView mTime; //评论时间

        public TreatmentProjectCommentsItemView(Context context) {
            super(context);
        }

        @Override
        public void onCreate() {
            setContentView(R.layout.comment_item);
            mImage = findViewById(R.id.imgLayout_show, OImageView.class);
            mComment = findViewById(R.id.treatment_comment, TextView.class);
            mName = findViewById(R.id.treatment_doctor_name, TextView.class);
            mTime = findViewById(R.id.treatment_time, TextView.class);
        }

        @Override
        public void onResume() {
            mComment.setText(mDataProvider.comments);
            mName.setText(mDataProvider.doctor_name);
            // commentstime is shown through its own toString, so the displayed format depends on
            // that field's type; nothing here formats it.
            mTime.setText(mDataProvider.commentstime.toString());
            // user_pic goes to displayHeadImage unchanged, with no base path added. The last
            // argument is a constant 0, where the user list passes the user's sex.
            CommonUtility.displayHeadImage(mImage, mBitmapUtils, mDataProvider.user_pic, getContext().getResources(), 0);

        }
    }

}
