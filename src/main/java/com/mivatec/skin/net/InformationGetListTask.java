/*
 * Pages through information items by POST, and mCollection picks the Information.GetList or the
 * Information.Follow.GetList action. Requests carry a token, startid, type and pagesize. The reply
 * nests a count and a list of Information under Res, each wrapping an Is_Follow value, an
 * InformationItem and the linked doctor Users. Because setContext picks the URL, setColltion has
 * to be called first; a later call has no effect on mUrl until setContext runs again.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

import java.util.ArrayList;

public class InformationGetListTask
        extends
        NetTask<InformationGetListTask.InformationGetListRequest, InformationGetListTask.InformationGetListResponse> {
    /**
     * mCollection starts false, so a task whose setColltion is never called requests the plain
     * information list.
     */
    boolean mCollection = false;

    // 需在setContext之前调用，决定请求资讯列表还是收藏列表
    public void setColltion(boolean collection) {
        this.mCollection = collection;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // For example, setColltion(true) followed by setContext(ctx) sets mUrl to the
        // Information.Follow.GetList action, while setContext(ctx) alone gives
        // Information.GetList. Both use POST.
        if (!mCollection) {
            mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Information.GetList";
        } else {
            mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=Information.Follow.GetList";
        }
        mRequestMethod = "POST";
    }

    public static class InformationGetListRequest extends ORequest {
        public String token;
        public long startid;
        public int type;
        public int pagesize;
    }

    public static class InformationGetListResponse extends OResponse {
        public InformationData Res;
    }

    public static class InformationData implements INoProguard {
        /**
         * count is lowercase and boxed here, while the other list holders in this package use an
         * int named Count.
         */
        public Integer count;
        public ArrayList<Information> Informations;
    }

    public static class Information implements INoProguard {
        public Integer Is_Follow;
        public Long IID;
        public InformationItem Information;
        public ArrayList<User> Doctors;
    }

    public static class InformationItem implements INoProguard {
        public int id;
        public int IID;
        public String Title;
        public String Sub_Title;
        public String Pic;
        public String Author;
        public Long Uid;
        public String Content;
        public String Pic2X;
        public JsonDate CreateTime;
        public String Url;
        public ArrayList<Long> Doctor_Uid;
    }
}
