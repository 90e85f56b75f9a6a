/*
 * Fetches a range of comments for one treatment project with POST from the project server. The
 * request takes an int project id with start and end bounds. The response is itself a list of
 * Comment entities.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Comment;

import java.util.ArrayList;

public class TreatmentajaxProjectCommentsListTask extends NetTask<TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListRequest, TreatmentajaxProjectCommentsListTask.TreatmentajaxProjectCommentsListResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.projectserver.example/Client/TreatmentProject/ajaxProjectCommentsList";
        mRequestMethod = "POST";
    }
    public static class TreatmentajaxProjectCommentsListRequest extends ORequest
    {
        /**
         * An int here, whereas the other comment list task sends treatmentprojectid as a String.
         */
        public int treatmentprojectid;
        /**
         * start and end are primitive ints, so both are sent as 0 unless set.
         */
        public int start;
        public int end;
    }
    public static class TreatmentajaxProjectCommentsListResponse extends ArrayList<Comment> implements INoProguard
    {
        
    }
}
