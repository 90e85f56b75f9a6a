/*
 * Fetches one comment's detail by GET to the getMessageComment path, keyed by cid and tid. The
 * payload sits in data under an OResponseMai reply. PinglunData describes the post with its
 * pictures, status and times, and nests one PinglunComment holding the comment and its Cuser. All
 * three payload classes implement Serializable.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Cuser;

import java.io.Serializable;
import java.util.ArrayList;

//评论详情接口
public class GetMessageCommentPinglunTask
        extends
        NetTask<GetMessageCommentPinglunTask.GetMessageCommentPinglunRequest , GetMessageCommentPinglunTask.GetMessageCommentPinglunResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = "http://client.service-two.example/Client/Community/getMessageComment";
        mRequestMethod = "GET";
    }

    public static class GetMessageCommentPinglunRequest extends ORequest
    {
        public long cid;
        public long tid;

    }

    public static class GetMessageCommentPinglunResponse extends OResponseMai
    {
        public PinglunData data;
    }
    public static class PinglunData implements Serializable
    {
        public long pid;
        public long tid;
        /**
         * type and status are longs here, whereas PinglunComment keeps its type as a String.
         */
        public long type;
        public String title;
        public String content;
        /**
         * pic is a list, so a post can carry any number of PicData entries, each pairing a
         * thumbname with a filename.
         */
        public ArrayList<PicData> pic;
        public long status;
        public JsonDate sort_time;
        public JsonDate ctime;
        public JsonDate utime;
        public String pname;
        public Cuser cuser;
        public PinglunComment comment;
    }

    public static class PicData implements Serializable
    {
        public String thumbname;
        public String filename;
    }

    public static class PinglunComment implements Serializable
    {
        //评论ID
        public long id;
        //评论类型,0-图片，1-红色版式,2-蓝色版式，3-收藏动态的评论
        public String type;
        public Cuser cuser;
        public String content;
        public JsonDate ctime;
        public JsonDate utime;
    }
}
