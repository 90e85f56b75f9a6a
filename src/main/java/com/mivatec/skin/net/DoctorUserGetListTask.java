/*
 * Searches doctors with a GET to the doctorList path, filtered by skill, province and city and
 * paged by start and pagesize. The reply nests a total Count and a list of UserWrapper under Res
 * through the UserList holder.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.UserWrapper;

import java.util.ArrayList;

//搜索医生的Task
public class DoctorUserGetListTask extends NetTask<DoctorUserGetListTask.DoctorUserGetListRequest, DoctorUserGetListTask.DoctorUserGetListResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://client.service-two.example/Client/TreatmentProject/doctorList";
        mRequestMethod = "GET";
    }

    public static class DoctorUserGetListRequest extends ORequest {
        public static final int DEFAULT_RECOMMEND_NO = 0;
        public static final int DEFAULT_RECOMMEND_YES = 1;
        /**
         * start and pagesize are primitives, so both are 0 unless the caller sets them.
         */
        public long start;
        public String skilled;
        public int pagesize;
        public String province;
        public String city;
        /**
         * sort starts at 0 by its literal initializer, the same value as DEFAULT_RECOMMEND_NO.
         */
        public int sort = 0;//type=0 代表默认推荐ID顺序（即当前列表顺序），name=1 代表按名字字典顺序升序
    }

    public static class DoctorUserGetListResponse extends OResponse
    {
        public UserList Res;
    }

    public static class UserList implements INoProguard{
        public int Count;
        public ArrayList<UserWrapper> Users;
    }
}
