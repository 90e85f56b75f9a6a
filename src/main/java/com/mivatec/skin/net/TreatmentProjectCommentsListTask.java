/*
 * Lists comments on a treatment project with POST from the project server, naming the project by a
 * string id. The response is itself a list of TreatmentProjectCommentsItem. Each item holds the
 * commenter, level, text, status and JsonDate timestamps.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import java.util.ArrayList;

public class TreatmentProjectCommentsListTask extends NetTask<TreatmentProjectCommentsListTask.TreatmentProjectCommentsListRequest, TreatmentProjectCommentsListTask.TreatmentProjectCommentsListResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.projectserver.example/Client/TreatmentProject/projectCommentsList";
        mRequestMethod = "POST";
    }
    public static class TreatmentProjectCommentsListRequest extends ORequest
    {
        public String treatmentprojectid;
    }
    public static class TreatmentProjectCommentsListResponse extends ArrayList<TreatmentProjectCommentsItem> implements INoProguard
    {
        
    }
    /**
     * Fields mix primitives and wrappers. id, cuser and age are ints and read 0 when unset, while
     * commentslevel, doctor_id and flowstep are boxed and can stay null.
     */
    public static class TreatmentProjectCommentsItem implements INoProguard
    {
        public int id;
        public String treatmentprojectid;
        public String comments;
        public Integer commentslevel;
        /**
         * ctime, commentstime and booktime are held as JsonDate rather than as plain strings.
         */
        public JsonDate ctime;
        public int cuser;
        public String username;
        public String mobile;
        public String status;
        public Long doctor_id;
        public String sex;
        public int age;
        public JsonDate commentstime;
        public  JsonDate  booktime;
        public Long flowstep;
    }
}
