/*
 * Routes requests through a token check and sends them as RequestTask calls. If the parameter map
 * holds the token key with a null value, an automatic login with credentials saved in
 * SharedPreferences runs first. Control passes from reAutoLogin, which builds the login
 * parameters, to login, which sends them. Its callback stores the token and uid in GlobalSettings,
 * fetches the user, and resends the original request with the new token and its own handler.
 * GlobalSettings.sToken, sUid and sUser are the shared state written along the way.
 */
package com.mivatec.skin.intercept;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import cn.o.app.json.JsonUtil;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.task.RequestTask;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.constant.Constant.URL;
import com.mivatec.skin.net.entity.User;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestTaskIntercept {

    /**
     * Re-login here always shows the dialog, since true is passed to reAutoLogin; when the token
     * key is absent or has a value, the request goes straight to RequestTask.
     */
    public static void requestIntercept(final Context context, final String request, final RequestHandler handler,
                                 final Map<String, Object> requestParams) {
        if (requestParams.containsKey(Constant.PARAM_TOKEN)
                && CommonUtility.isNull(requestParams.get(Constant.PARAM_TOKEN))) {
            reAutoLogin(context, request, handler, true, requestParams);
        } else {
            RequestTask task = new RequestTask(context, request, handler);
            task.execute(requestParams);
        }
    }

    public static void requestIntercept(final Context context, final String request, final RequestHandler handler,
                                 final boolean isShowDialog, final Map<String, Object> requestParams) {
        // Unlike the other overload, re-login also requires an Activity context; with any other
        // context a request with a null token is sent as it is.
        if (requestParams.containsKey(Constant.PARAM_TOKEN)
                && CommonUtility.isNull(requestParams.get(Constant.PARAM_TOKEN)) && context instanceof Activity) {
            reAutoLogin(context, request, handler, isShowDialog, requestParams);
        } else {
            RequestTask task = new RequestTask(context, request, handler, isShowDialog);
            task.execute(requestParams);
        }
    }

    static void reAutoLogin(final Context context, final String request, Handler handler, boolean isShowDialog,
            final Map<String, Object> requestParams) {
        SharedPreferences sp = CommonUtility.getSharedPreferences(context);
        int type = sp.getInt(Constant.IDENTITY_KEY_LOGIN_TYPE, -1);
        // With no saved login type nothing is sent, and the caller's handler is never called back.
        if (type != -1) {
            HashMap<String, Object> params = new HashMap<>();
            String username = sp.getString(Constant.IDENTITY_KEY_LOGIN_USERNAME, null);
            String password = sp.getString(Constant.IDENTITY_KEY_LOGIN_PASSWORD, null);
            // A type other than 1 or 2 leaves params empty, yet login is still called with that
            // empty map.
            if (type == Constant.TYPE_PATIENT) {
                /**
                 * 手机号登录
                 */
                params.put(Constant.PARAM_API, "User.Login");
                params.put("mobile", username);
                params.put("pwd", password);
            } else if (type == Constant.TYPE_DOCTOR) {
                /**
                 * 第三方登录
                 */
                params.put(Constant.PARAM_API, "User.ThirdLogin");
                params.put("third_type", username);
                params.put("third_id", password);
            }
            login(context, params, request, handler, isShowDialog, requestParams);
        }
    }

    /**
     * 自动登录，成功后获取用户信息并重新发起原请求
     */
    static void login(final Context context, final HashMap<String, Object> requestParams, final String request, final Handler handler, final boolean isShowDialog, final Map<String, Object> requestParams2) {
        // On a successful response the callback stores the token and uid and then looks up the
        // user before retrying; on an error response it only shows the server message.
        RequestHandler handler2 = new RequestHandler(context, new HandlerCallback() {
            @Override
            public void callback(Object obj) {
                if (!CommonUtility.isNull(obj)) {
                    JSONObject object = (JSONObject) obj;
                    if (CommonUtility.response200(object)) {

                        try {
                            JSONObject res = CommonUtility.responseRes(object);
                            // The token and uid are written before the user lookup, so they stay
                            // set even if a later step fails.
                            GlobalSettings.sToken = res.getString(Constant.JSON_PARAM_TOKEN);
                            GlobalSettings.sUid = res.getInt(Constant.PARAM_UID);

                            RequestHandler handler3 = new RequestHandler(context, new HandlerCallback() {

                                @Override
                                public void callback(Object obj) {
                                    if (!CommonUtility.isNull(obj)) {
                                        try {
                                            JSONObject res = (JSONObject) obj;
                                            JSONArray array = res.getJSONArray("Res");
                                            // An empty user list ends the chain here: no broadcast
                                            // is sent and the original request is not resent.
                                            if (array.length() > 0) {
                                                JSONObject object = array.getJSONObject(0);
                                                GlobalSettings.sUser = JsonUtil.convertFromObject(object, User.class);

                                                // The broadcast always carries TYPE_PATIENT as user
                                                // type, whichever login type was used.
                                                Intent intent = new Intent(Constant.RECIVER_QUESTION);
                                                intent.putExtra(
                                                        Constant.IDENTITY_KEY_USER_TYPE,
                                                        Constant.TYPE_PATIENT);
                                                context.sendBroadcast(intent);
                                                // 登录成功后再次请求
                                                requestParams2.put(Constant.PARAM_TOKEN, GlobalSettings.sToken);
                                                RequestTask task = new RequestTask(context, request, handler, isShowDialog);
                                                task.execute(requestParams2);
                                            }

                                        } catch (Exception e) {
                                            // A parsing failure is only printed, and the original
                                            // request is then never resent.
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                            // uids takes the uid just returned by login; this map has no token
                            // key, so requestIntercept sends it directly.
                            HashMap<String, Object> params = CommonUtility.params(new String[] { Constant.PARAM_API, "uids" },
                                    new Object[] { "User.Get", Long.valueOf(GlobalSettings.sUid) });

                            requestIntercept(context, URL.REQUEST, handler3, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        CommonUtility.toast(context, CommonUtility.info(object));
                    }
                }
            }
        });

        // Same map object, not a copy, so the login parameters go out exactly as reAutoLogin built
        // them.
        HashMap<String, Object> params2 = requestParams;

        // The login map carries no token key, so this goes straight to RequestTask and cannot
        // re-enter reAutoLogin.
        requestIntercept(context, URL.REQUEST, handler2, params2);
    }

}
