/*
 * Fetches a symptom-patient data file by GET. setContext sets the URL and method after the base
 * call, and the request sends only the app name. The response is itself a list of
 * SymptomPatientItem. Each item groups SymptomItemInfo entries under a Type, and each entry nests
 * its doctor ids and Medicinal names.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class SymptomPatientTask extends NetTask<SymptomPatientTask.SymptomPatientRequest, SymptomPatientTask.SymptomPatientResponse>
{
    @Override
    public void setContext(Context context)
    {
        super.setContext(context);
        mUrl = "http://www.appserver.example/configservice_test/mf/data/Symptom_Patient.txt";
        mRequestMethod = "GET";
    }
    public static class SymptomPatientRequest extends ORequest
    {
        /**
         * Preset from GlobalSettings.APP_NAME when the request is built, so callers need not set
         * it.
         */
        public String appname = GlobalSettings.APP_NAME;
    }
    public static class SymptomPatientResponse extends ArrayList<SymptomPatientItem> implements INoProguard
    {
        
    }
    /**
     * A subtype of the list response that also has its own Res list. The task's declared response
     * type is SymptomPatientResponse, not this class.
     */
    public static class SymptomPatientData extends SymptomPatientResponse implements INoProguard
    {
        public ArrayList<SymptomPatientItem> Res;
    }
    public static class SymptomPatientItem implements INoProguard
    {
        public String Type;
        public ArrayList<SymptomItemInfo> Symptoms;
    }
    public static class SymptomItemInfo implements INoProguard
    {
        public String Desc;
        public String Patient_Name;
        public String Patient_Desc;
        public String Doctor_Name;
        public String Doctor_Desc;
        public String Url;
        public ArrayList<Long> Doctor_Uids;
        public ArrayList<Medicinal> Medicinal;
    }
    public static class Medicinal implements INoProguard
    {
        public String Name;
    }
}
