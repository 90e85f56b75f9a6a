/*
 * Builds a GET call to the Doctor.Pathogenesis.GetList action on the first service host and
 * describes its paged reply. setContext sets the target after the base context is set. The request
 * carries the app name, the patient and paging fields, and the reply nests a count and a list of
 * Pathogenesis entries under Res.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Pathogenesis;
import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

//请求病机列表的Task
public class DoctorPathogenesisGetListTask extends NetTask<DoctorPathogenesisGetListTask.DoctorPathogenesisGetListRequest, DoctorPathogenesisGetListTask.DoctorPathogenesisGetListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Doctor.Pathogenesis.GetList";
        mRequestMethod = "GET";
    }

    public static class DoctorPathogenesisGetListRequest extends ORequest {
        public String appname = GlobalSettings.APP_NAME;
        public int patient_uid;
        /**
         * startid and pagesize are boxed, so they can be left null when not set, unlike
         * patient_uid, which is 0 until assigned.
         */
        public Long startid;
        public Integer pagesize;
    }

    public static class DoctorPathogenesisGetListRes implements INoProguard{
        /**
         * Count is a separate field from the list, and nothing in this class ties it to
         * Pathogenesis.size().
         */
        public int Count;
        public ArrayList<Pathogenesis> Pathogenesis;
    }

    public static class DoctorPathogenesisGetListResponse extends OResponse {
        public DoctorPathogenesisGetListRes Res;
    }
}
