/*
 * Describes a GET call to the Doctor.Pathogenesis.Set action that sends one pathogenesis record
 * and reads a Pathogenesis back from Res. The request holds the record id, the patient, the text,
 * a list of picture files and a time stamp whose text form is fixed by its annotation.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Pathogenesis;
import com.mivatec.skin.util.GlobalSettings;

import java.io.File;
import java.util.ArrayList;

//设置病机接口
public class DoctorPathogenesisSetTask extends NetTask<DoctorPathogenesisSetTask.DoctorPathogenesisSetRequest, DoctorPathogenesisSetTask.DoctorPathogenesisSetResponse>
{
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Doctor.Pathogenesis.Set";
        mRequestMethod = "GET";
    }

    public static class DoctorPathogenesisSetRequest extends ORequest {
        public String appname = GlobalSettings.APP_NAME;
        /**
         * id and patient_uid are boxed, so either can be left null; a primitive field here would
         * always hold a number.
         */
        public Long id;
        public Long patient_uid;
        public String content;
        public ArrayList<File> pic;
        /**
         * The pattern gives a dash-separated date followed by a 24-hour time to the second.
         */
        @JSONField(format="yyyy-MM-dd HH:mm:ss") public JsonDate pathogenesistime;
    }

    public static class DoctorPathogenesisSetResponse extends OResponse {
        public Pathogenesis Res;
    }
}
