/*
 * Loads home page content by GET to homepagedata.get, sending a token and a data_types string. Res
 * holds six lists: info items, symptom questions, QuestionAnswer entries, recommended doctors,
 * Information entries reused from InformationGetListTask, and activities. Each section is its own
 * field and is null until filled, so callers check each one on its own.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.QuestionAnswer;

import java.util.ArrayList;

//首页网络请求Task
public class HomePageDataGetTask extends NetTask<HomePageDataGetTask.HomePageDataGetRequest, HomePageDataGetTask.HomePageDataGetResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=homepagedata.get";
        mRequestMethod = "GET";
    }

    public static class HomePageDataGetRequest extends ORequest {
        public String token;
        public String data_types;
    }

    public static class HomePageDataGetResponse extends OResponse {
        public HomePageData Res;
    }

    public static class HomePageData implements INoProguard{
        public ArrayList<InfoData> Infos;
        public ArrayList<SymptomQuestionItem> SymptomView;
        public ArrayList<QuestionAnswer> Questions;
        public ArrayList<RecDoctor> Rec_Doctor;
        /**
         * This list reuses InformationGetListTask.Information, so a change to that class also
         * changes how home page InfoView entries are read.
         */
        public ArrayList<InformationGetListTask.Information> InfoView;
        public ArrayList<ActivityInfo> Activity;
    }

    /**
     * RecDoctor, SymptomQuestionItem, InfoData and ActivityInfo each pair a Pic field with a Pic2X
     * field.
     */
    public static class RecDoctor implements INoProguard{
        public Long Uid;
        public String Pic;
        public String Title;
        public String Pic2X;
    }

    public static class SymptomQuestionItem implements INoProguard{
        public int ID;
        public String Patient_Name;
        public String Pic;
        public String Title;
        public String Pic2X;
    }

    public static class InfoData implements INoProguard{
        /**
         * InfoData holds id and IID as boxed Longs and CreateTime as a plain String, unlike
         * InformationItem, which uses int ids and a JsonDate.
         */
        public Long id;
        public Long IID;
        public String Title;
        public String Pic;
        public String Author;
        public String Pic2X;
        public String CreateTime;
        public String Content;
        public ArrayList<Long> Doctor_Uid;
    }

    public static class ActivityInfo implements INoProguard{
        public Long Aid;
        public String Title;
        public String Pic;
        public String Pic2X;
        public String Data_Desc;
    }
}
