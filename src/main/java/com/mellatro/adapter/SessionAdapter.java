package com.mellatro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.utils.DBUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * List adapter for chat sessions. Each item is a JSONObject holding RelationShip, User,
 * QuestionSearch, unReadNum and lastContent.
 */
public class SessionAdapter extends BaseListAdapter {

    private Activity myContext;
    private DBUtil myDButil;

    public SessionAdapter(Activity context, ArrayList<Object> list,
                          DBUtil dBUtil, BitmapUtils bitmapUtils) {
        super(context, list);
        myDButil = dBUtil;
        myContext = context;
        this.mBitmapUtils = bitmapUtils;
    }

    private BitmapUtils mBitmapUtils;


    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View paramView, ViewGroup paramViewGroup) {
        ViewHolder viewHolder = null;

        // A new row is inflated and its holder stored only when there is no view to reuse. Reused
        // views take their holder back from the tag.
        if (CommonUtility.isNull(paramView)) {
            paramView = inflater.inflate(R.layout.item_session, null);
            viewHolder = new ViewHolder();
            viewHolder.img = (OImageView) paramView
                    .findViewById(R.id.imgLayout_show);

            viewHolder.text_doctor_name = (TextView) paramView
                    .findViewById(R.id.text_doctor_name);
            viewHolder.text_chat_content = (TextView) paramView
                    .findViewById(R.id.text_chat_content);
            viewHolder.text_hospital_name = (TextView) paramView
                    .findViewById(R.id.text_hospital_name);
            viewHolder.text_date = (TextView) paramView
                    .findViewById(R.id.text_date);
            viewHolder.not_check_count = (TextView) paramView
                    .findViewById(R.id.not_check_count);

            CommonUtility.setViewHolderTag(paramView, viewHolder);
        } else {
            viewHolder = (ViewHolder) CommonUtility.getViewHolderTag(paramView);
        }

        // This cast is outside the try, so an item that is not a JSONObject throws out of getView.
        JSONObject localSessionModel = (JSONObject) getItem(position);


        // A missing key or a bad value stops binding here, but the view is still tagged and
        // returned.
        try {

            JSONObject messageJSONObject = null;

            String iconPath = "";
            viewHolder.text_date.setText(CommonUtility.getTimeDiff(localSessionModel.getJSONObject("RelationShip").getString("Last_Session_Time"), 0, 16));
            messageJSONObject = localSessionModel.getJSONObject("User");
            localSessionModel.getJSONObject("QuestionSearch");
            if (!messageJSONObject.has("Name")) {
                iconPath = messageJSONObject.getString("Pic");
                viewHolder.text_doctor_name.setText(messageJSONObject.getString("Name") + "（" + messageJSONObject.getString("Hospital") + "）");
            } else {
                iconPath = messageJSONObject.getString("Pic");
                // An empty Name shows the anonymous label.
                if (messageJSONObject.getString("Name").isEmpty()){
                    viewHolder.text_doctor_name.setText("匿名");
                }else{
                    viewHolder.text_doctor_name.setText(messageJSONObject.getString("Name"));
                }

            }
            // unReadNum arrives as a string. Text that is not a number throws
            // NumberFormatException, which is caught below.
            String unReadNum = localSessionModel.getString("unReadNum");
            if (Integer.valueOf(unReadNum) > 0) {
                // The badge is shown only for counts above zero and hidden otherwise, so a reused
                // row never keeps an old count.
                viewHolder.not_check_count.setVisibility(View.VISIBLE);
                viewHolder.not_check_count.setText("" + unReadNum);
            } else
                viewHolder.not_check_count.setVisibility(View.GONE);

            viewHolder.text_chat_content.setText(localSessionModel.getString("lastContent"));
            CommonUtility.setImageIdentityTag(viewHolder.img, iconPath);
            // Uid 0 always gets the bundled photo instead of a remote image.
            if (Integer.valueOf(messageJSONObject.getString("Uid")) == 0) {
                viewHolder.img.setImageResource(R.drawable.mf_photo);
            } else {
                CommonUtility.displayHeadImage(viewHolder.img, mBitmapUtils, "http://www.skin-photos.example/mfpic/" + iconPath + "_src.jpg", myContext.getResources(), messageJSONObject.getInt("Sex"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The session JSON is set as the tag on every bind, including when binding failed.
        paramView.setTag(localSessionModel);
        return paramView;
    }

    class ViewHolder {
        OImageView img;
        TextView text_chat_name;
        TextView text_chat_content;
        TextView text_doctor_name;
        TextView text_hospital_name;
        TextView text_date;
        TextView not_check_count;
    }

}
