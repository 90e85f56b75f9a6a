/*
 * Shows the signed-in user's card, with photo, name, title and hospital taken from
 * GlobalSettings.sUser, next to a QR code fetched for GlobalSettings.sUid. From here the user can
 * share a card link, send a confirmation SMS to a typed or contact-picked phone number, or scan a
 * QR code. A scan comes back through onActivityResult as JSON. The scanned account is then fetched
 * with a User.Get request and opened as a doctor detail or a question detail, depending on
 * User_type.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.o.app.media.PickContactTask;
import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.OActionSheet;
import cn.o.app.ui.OImageView;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.lidroid.xutils.BitmapUtils;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.QrcodeGetTask;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.util.ShareUtil;
import com.mivatec.skin.util.StringArrayUtil;
import com.mivatec.skin.utils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPatientActivity extends BasicActivity {

    protected TextView mSendSmsButton;

    protected ImageView mContactButton;
    protected RelativeLayout mScanQrcodeButton;
    protected BitmapUtils mBitmapUtils;
    protected OImageView mCodeView,mLogoImage;
    protected TextView mNameText,mProfessionalText,mHospitalText;
    protected EditText mContactText;
    /**
     * Sent as ConfirmCodeType with every SMS request that getSmsCode builds.
     */
    int ConfirmCodeType=8;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_patient);
        // Created before the head image and the QR code are displayed, since both load through it.
        mBitmapUtils=new BitmapUtils(getContext());
        init();
        setNavRightBtnIcon(R.drawable.share);
        setNavTitle("添加患者");
        mCodeView=findViewById(R.id.code_view,OImageView.class);
        mLogoImage=findViewById(R.id.logo,OImageView.class);
        mNameText=findViewById(R.id.name,TextView.class);
        mProfessionalText=findViewById(R.id.professional,TextView.class);
        mHospitalText=findViewById(R.id.hospital,TextView.class);
        mContactText=findViewById(R.id.contact_text,EditText.class);
        mContactButton=findViewById(R.id.contact,ImageView.class);
        mSendSmsButton=findViewById(R.id.send_sms,TextView.class);
        mScanQrcodeButton=findViewById(R.id.scan_qrcode,RelativeLayout.class);
        mContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 for the contact picker; if pickContact returns false, no listener
                // is attached and nothing further happens.
                PickContactTask task = new PickContactTask(AddPatientActivity.this, 1);
                if(!task.pickContact())
                    return;

                task.setListener(new PickContactTask.PickContactListener() {
                    @Override
                    public void onComplete(String name, List<String> phones) {
                        // A single number fills the field directly. Zero or several numbers go to
                        // an action sheet with one row per number, and tapping a row copies it
                        // into the field.
                        int size=phones.size();
                        if(size==1)
                        {
                            mContactText.setText(phones.get(0));
                        }
                        else
                        {
                            List<OActionSheet.OActionItem> items=new ArrayList<OActionSheet.OActionItem>();
                            for (int i=0;i<size;i++)
                            {
                                OActionSheet.OActionItem item=new OActionSheet.OActionItem();
                                item.setText(phones.get(i));
                                items.add(item);
                            }
                            OActionSheet<OActionSheet.OActionItem> actionSheet=new OActionSheet<OActionSheet.OActionItem>(getContext());
                            actionSheet.setDataProvider(items);
                            actionSheet.show(false,true);
                            actionSheet.setOnActionItemClickListener(new OActionSheet.OnActionItemClickListener<OActionSheet.OActionItem>() {
                                @Override
                                public void onItemClick(OActionSheet<OActionSheet.OActionItem> sheet, View view, int position, OActionSheet.OActionItem dataItem) {
                                    mContactText.setText(dataItem.getText());
                                }


                            });
                        }
                    }

                });

            }
        });

        // The share link carries sUid. The title is Name(Professional) and the description is the
        // hospital, a comma, then the skills line, all built from GlobalSettings.sUser.
        text_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url="http://www.doctor-card.example/WeChat/MenuData/doctorCard?doctorid="+GlobalSettings.sUid;
                StringBuilder title=new StringBuilder();
                title.append(GlobalSettings.sUser.Name)
                        .append("(")
                        .append(StringArrayUtil.toString(GlobalSettings.sUser.Professional))
                        .append(")");
                StringBuilder description=new StringBuilder();
                description.append(GlobalSettings.sUser.Hospital)
                        .append(",")
                        .append("擅长：")
                        .append(StringArrayUtil.toString(GlobalSettings.sUser.Skilled));


                ShareUtil.share(getContext(),url,title,description);
            }
        });

        // Builds the photo address from sUser.Pic with a _th.jpg suffix; displayHeadImage also
        // receives the user's sex.
        String logo="http://www.image-host.example/mfpic/"+GlobalSettings.sUser.Pic;
        logo+="_th.jpg";

        CommonUtility.displayHeadImage(mLogoImage,mBitmapUtils,logo,getResources(),GlobalSettings.sUser.Sex);
        mNameText.setText(GlobalSettings.sUser.Name);
        mProfessionalText.setText(StringArrayUtil.toString(GlobalSettings.sUser.Professional));

        mHospitalText.setText(GlobalSettings.sUser.Hospital);

        mSendSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSmsCode();

            }
        });

        // Runs last, after every view the QR callback writes to has been bound.
        getQcrode();

    }

    /**
     * Requests the QR code for sUid. On ResultCode 200 the image source in response.Res is loaded
     * into mCodeView; a null response, any other code and exceptions are all ignored.
     */
    private void getQcrode() {
        QrcodeGetTask task=new QrcodeGetTask();
        QrcodeGetTask.QrcodeGetRequest request=new QrcodeGetTask.QrcodeGetRequest();
        request.doctorid= GlobalSettings.sUid;
        task.setRequest(request);
        task.addListener(new NetTaskListener<QrcodeGetTask.QrcodeGetRequest, QrcodeGetTask.QrcodeGetResponse>() {
            @Override
            public void onComplete(INetTask<QrcodeGetTask.QrcodeGetRequest, QrcodeGetTask.QrcodeGetResponse> task, QrcodeGetTask.QrcodeGetResponse response) {
                if(response!=null)
                {
                    if(response.ResultCode==200)
                    {
                        mBitmapUtils.display(mCodeView,response.Res);

                    }
                }
            }

            @Override
            public void onException(INetTask<QrcodeGetTask.QrcodeGetRequest, QrcodeGetTask.QrcodeGetResponse> task, Exception e) {

            }
        });

        add(task);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        if (id == R.id.scan_qrcode) {
            Intent intent = new Intent(activity, ScanActivity.class);
            // Opens the scanner with request code 0. onActivityResult does not check the request
            // or result code, so it handles every returned intent.
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Long.parseLong acts as the number check: any text that is not a whole number, including an
     * empty field, throws and shows the enter-a-correct-number toast. So 12345 passes while 123-45
     * does not.
     */
    void getSmsCode() {
        String tel = mContactText.getText().toString();

        try {
            Long.parseLong(tel);

            if (!CommonUtility.isNull(tel)) {
                ConfirmCodeGetTask.ConfirmCodeGetRequest request = new ConfirmCodeGetTask.ConfirmCodeGetRequest();
                request.mobile=tel;
                request.ConfirmCodeType=ConfirmCodeType;



                ConfirmCodeGetTask task = new ConfirmCodeGetTask();
                task.setRequest(request);
                task.addListener(new NetTaskListener<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse>() {
                    @Override
                    public void onComplete(INetTask<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse> task, ConfirmCodeGetTask.ConfirmCodeGetResponse response) {
                        // The success toast appears only when ResultCode is 200 and Res is 1;
                        // every other reply is silent, and only an exception shows the failure
                        // toast.
                        if (response.ResultCode==200){
                            if (response.Res==1){
                                toast("验证码发送成功");

                            }
                        }
                    }

                    @Override
                    public void onException(INetTask<ConfirmCodeGetTask.ConfirmCodeGetRequest, ConfirmCodeGetTask.ConfirmCodeGetResponse> task, Exception e) {
                        toast("验证码发送失败");
                    }
                });

                add(task);

            } else {
                toast("请输入手机号");
            }

        } catch (Exception e) {
            toast("请输入正确手机号");
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            if(!CommonUtility.isNull(intent))
            {
                // The scanner returns JSON under identity_key, which must contain User_type and
                // Uid. A missing field or unparsable text is caught below and shows the invalid-QR
                // toast.
                String jsonStr = intent.getStringExtra("identity_key");
                final JSONObject object=new JSONObject(jsonStr);

                final int userType=object.getInt("User_type");

                // Asks for the scanned account with api User.Get and uids set to the scanned Uid,
                // sent through RequestTaskIntercept.
                final HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("api", "User.Get");
                param.put("uids", object.getInt("Uid"));


                RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity,new HandlerCallback() {
                    @Override
                    public void callback(Object resultObj) {
                        // Uses only the first element of Res. User_type, read from the scan before
                        // the request, picks the screen: 2 opens the doctor detail, 1 opens the
                        // question detail with identity_key_1 set to true, and any other value or
                        // an empty Res opens nothing.
                        if (!CommonUtility.isNull(resultObj)) {
                            try {
                                JSONObject object = (JSONObject) resultObj;
                                JSONArray jsonArray = object.getJSONArray("Res");
                                if (jsonArray.length() > 0) {
                                    object = jsonArray.getJSONObject(0);
                                    if(userType==2) {
                                        Intent intent = new Intent(activity, DoctorDetailActivity.class);
                                        intent.putExtra("identity_key", object.toString());
                                        startActivity(intent);
                                    }
                                    else if(userType==1)
                                    {
                                        Intent intent = new Intent(activity, QuestionDetailActivity.class);
                                        intent.putExtra("identity_key", object.toString());
                                        intent.putExtra("identity_key_1",true);
                                        startActivity(intent);
                                    }


                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }), param);

            }



        } catch (Exception e) {
            e.printStackTrace();
            toast("二维码无效");
        }

    }

}
