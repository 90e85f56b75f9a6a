/*
 * Sends one File to the SYS.UploadFile action by GET and reads a User from Res. Unlike the
 * pathogenesis and follow requests, ErrorRequest has no appname field.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.net.NetTask;

import com.mivatec.skin.net.entity.User;

import java.io.File;

//上传文件接口
public class ErrorNet extends NetTask<ErrorNet.ErrorRequest, ErrorNet.ErrorResponse>
{
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        mUrl = "http://api.service-one.example/mf_test/handler.aspx?api=SYS.UploadFile";
        mRequestMethod = "GET";
    }

    public static class ErrorRequest extends ORequest {
        /**
         * The file is the request's only field; no token or app name goes with it.
         */
        public File file;
    }

    public static class ErrorResponse extends OResponse {
        public User Res;
    }
}
