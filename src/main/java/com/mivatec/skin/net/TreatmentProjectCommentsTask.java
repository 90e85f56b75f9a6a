/*
 * Posts a comment on a treatment project to the project server. The request gives the user id,
 * project id, level and text, all as strings. The response adds nothing to OResponse.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

public class TreatmentProjectCommentsTask extends NetTask<TreatmentProjectCommentsTask.TreatmentProjectCommentsRequest, TreatmentProjectCommentsTask.TreatmentProjectCommentsResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.projectserver.example/Client/TreatmentProject/projectComments";
        mRequestMethod = "POST";
    }
    public static class TreatmentProjectCommentsRequest extends ORequest
    {
        public String userid;
        public String treatmentprojectid;
        /**
         * A String here, while the items of the comment list task hold commentslevel as an
         * Integer.
         */
        public String commentslevel;
        public String comments;
    }
    public static class TreatmentProjectCommentsResponse extends OResponse
    {
        
    }
}
