/*
 * Fetches one reply message by GET to the getMessageReply path, keyed by rid and cid. The response
 * extends OResponseMai and keeps its payload in data rather than Res. HuifData carries the message
 * and nests a Replay, and each of the two has its own Cuser, content, and creation and update
 * times. Both payload classes implement Serializable rather than INoProguard.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.json.JsonDate;
import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.Cuser;

import java.io.Serializable;

public class GetMessageCommentHuifuTask
        extends
        NetTask<GetMessageCommentHuifuTask.GetMessageCommentHuifuRequest, GetMessageCommentHuifuTask.GetMessageCommentHuifResponse> {
    @Override
    public void setContext(Context context) {
        super.setContext(context);

        mUrl = "http://client.service-two.example/Client/Community/getMessageReply";
        mRequestMethod = "GET";
    }

    public static class GetMessageCommentHuifuRequest extends ORequest
    {
        public long rid;
        public long cid;


    }


    public static class GetMessageCommentHuifResponse extends OResponseMai
    {
        public HuifData data;
    }
    public static class HuifData implements Serializable
    {
        /**
         * id and type are Strings here, while the nested Replay declares them as int.
         */
        public String id;
        public String type;


        public Replay reply;
        public Cuser cuser;
        public String content;
        public JsonDate ctime;

        public JsonDate utime;


    }
    /**
     * Replay has the same shape as HuifData apart from its int id and type and its lack of further
     * nesting.
     */
    public static class Replay implements Serializable
    {
        //回复消息ID
        public int id;
        //当前消息类型 0-评论的回复 ，1-互粉的留言回复，2-回复的互动回复，3-回复的动态评论回复
        public int type;
        public Cuser cuser;
        public String content;
        public JsonDate ctime;

        public JsonDate utime;

    }
}
