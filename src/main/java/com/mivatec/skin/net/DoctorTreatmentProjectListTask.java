/*
 * Loads the treatment projects of one doctor through a POST to the ajaxdoctortreatmentproject
 * path. The response is a bare ArrayList of DoctorTreatmentProjectItem, and each item carries
 * prices, hospital contact details, descriptions and a nested HospitalInfo. Items implement
 * Serializable, so Java serialization can handle them, though that succeeds only if HospitalInfo
 * is serializable too.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.HospitalInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorTreatmentProjectListTask
        extends
        NetTask<DoctorTreatmentProjectListTask.DoctorTreatmentProjectListRequest, DoctorTreatmentProjectListTask.DoctorTreatmentProjectListResponse>
{
    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = "http://client.service-two.example/Client/TreatmentProject/ajaxdoctortreatmentproject";
        mRequestMethod = "POST";
    }

    public static class DoctorTreatmentProjectListRequest extends ORequest
    {
        //医生ID
        public Long doctorid;
    }

    public static class DoctorTreatmentProjectListResponse extends ArrayList<DoctorTreatmentProjectItem> implements INoProguard
    {

    }

    public static class DoctorTreatmentProjectItem implements INoProguard, Serializable
    {
        public String name;//标准的名字，从数据库选
        public String url;//标准图片，从数据库里面取
        /**
         * Both prices are plain ints, so they cannot be null and stay 0 until assigned.
         */
        public int original_price;//原价
        public int discount_price;//积分兑换价格
        public int id;
        public String hospital;
        public String hospital_address;
        public String hospital_officeTel;//医院总机
        public String thumburl;//列表的icon
        public String keywords;//关键字
        public String basic_description;//基本描述
        public String other_description;//其他描述
        public HospitalInfo hospital_Info;
    }
}
