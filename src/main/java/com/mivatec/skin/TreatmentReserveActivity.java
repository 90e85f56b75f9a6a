/*
 * Runs a form for booking a treatment: name, phone, SMS confirmation code, sex, age and a date
 * with a half-day choice. It sends the reservation to the server once every field passes
 * validation. The treatment project arrives in the launching Intent and is passed on to the
 * success screen after a 200 response. The date picker callback stores mTime, mAfternoon and
 * mDate, and createReserve reads all three later. Requesting a code starts a background countdown
 * that shares the time and mTimerThread fields with the UI thread. A separate delayed message on h
 * re-enables the button after 120 seconds as a backstop.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.o.app.ui.ODatePicker;
import cn.o.app.ui.ODatePicker.OnPickDateListener;
import cn.o.app.util.ODateFormat;
import cn.weldevel.R;

import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.extra.TreatmentProjectItemExtra;
import com.mivatec.skin.net.ConfirmCodeGetTask;
import com.mivatec.skin.net.ConfirmCodeGetTask.ConfirmCodeGetRequest;
import com.mivatec.skin.net.ConfirmCodeGetTask.ConfirmCodeGetResponse;
import com.mivatec.skin.net.DoctorReserveCreateTask;
import com.mivatec.skin.net.DoctorReserveCreateTask.DoctorReserveCreateRequest;
import com.mivatec.skin.net.DoctorReserveCreateTask.DoctorReserveCreateResponse;
import com.mivatec.skin.net.DoctorTreatmentProjectListTask.DoctorTreatmentProjectItem;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

import java.util.Calendar;
import java.util.Date;

public class TreatmentReserveActivity extends BasicActivity implements OnClickListener {
    EditText mReserveName, mPhone, mPhoneCheck;
    RadioButton mMale,mFmale;
    ItemView mReserveTime;
    TextView mCreateReserve;
    Button mAge,mGetCheck;
    /**
     * mSex starts as 男 and keeps whatever the last submit chose, so if neither radio button is
     * checked the earlier value is sent.
     */
    String mSex ="男",mTel;
    /**
     * mTime holds only the yyyy-MM-dd part and mAfternoon the picker's half-day label; mAges is an
     * age string from the stored birthday or a picked year.
     */
    String mTime,mAfternoon,mAges;
    Date mDate;
    DoctorTreatmentProjectItem item;
    /**
     * Static, so every instance puts the same value into ConfirmCodeGetRequest in getSmsCode.
     */
    static int ConfirmCodeType = 8;

    /**
     * Any message here re-enables the button without resetting its colour; it gets the 120000 ms
     * delayed message and the immediate one from getSmsCode's failure path.
     */
    Handler h = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mGetCheck.setEnabled(true);
            mGetCheck.setText("获取验证码");
        }
    };
    /**
     * The countdown thread cannot touch views, so it posts here; msg.what carries the seconds
     * still remaining, and 0 makes the button usable again.
     */
    Handler timerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what <= 0) {
                mGetCheck.setEnabled(true);
                mGetCheck.setTextColor(getResources().getColor(R.color.border_blue));
                mGetCheck.setText("获取验证码");
                return;
            }
            mGetCheck.setEnabled(false);
            mGetCheck.setTextColor(getResources().getColor(R.color.text_hint));
            mGetCheck.setText(msg.what + "后重新发送");
        }
    };

    /**
     * Reset to 120 on the UI thread before each countdown and decremented by the countdown thread.
     */
    int time = 120;// 手机接受短信的时常
    /**
     * Volatile so the running loop sees reassignment; setting it to null or to a newer thread
     * makes the old loop stop at its next identity check.
     */
    volatile Thread mTimerThread;
    Runnable runTimeThread = new Runnable() {
        public void run() {
            // One tick per second, posted after the sleep: starting from 120, the first message
            // shows 119 and the last shows 0. An interrupt only skips one sleep, and the loop
            // still runs until the count reaches zero or a newer countdown replaces it.
            while (time > 0 && Thread.currentThread() == mTimerThread) {
                time--;
                try {
                    Thread.sleep(1000);
                    // Rechecked after the sleep so that a countdown replaced during that second
                    // posts no stale value over the new one.
                    if (Thread.currentThread() == mTimerThread) {
                        timerHandler.sendEmptyMessage(time);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treatment_reserve);
        init();
        setNavTitle("预约");
        TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
        Intent i = getIntent();
        // The project item read here is needed later, since createReserve uses item.id and the
        // success screen gets the same item.
        extra.getFrom(i);
        item = extra.getUser();
        mReserveName = findViewById(R.id.reserve_name,EditText.class);
        mPhone = findViewById(R.id.phone,EditText.class);
        mPhoneCheck = findViewById(R.id.phone_check,EditText.class);
        mMale = findViewById(R.id.radio_male,RadioButton.class);
        mFmale = findViewById(R.id.radio_fmale,RadioButton.class);
        mReserveTime = findViewById(R.id.treatment_reserve_time,ItemView.class);
        mCreateReserve = findViewById(R.id.create_reserve,TextView.class);
        mAge = findViewById(R.id.btn_age,Button.class);
        mGetCheck = findViewById(R.id.btn_get_check,Button.class);
        mCreateReserve.setOnClickListener(this);
        mAge.setOnClickListener(this);
        mGetCheck.setOnClickListener(this);
        // Requires GlobalSettings.sUser to be set before this screen opens; the age button can
        // later overwrite mAges.
        mAges = CommonUtility.getAgeByBirthday(GlobalSettings.sUser.Birth.toString());
        mAge.setText("年龄：" + mAges + "岁");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.create_reserve:
                String name = mReserveName.getText().toString();
               mTel = mPhone.getText().toString();
                String mCheck = mPhoneCheck.getText().toString();

                if (mFmale.isChecked()) {
                    mSex = "女";
                }
                // The male check runs after the female one, so it decides the value if both report
                // checked.
                if (mMale.isChecked()) {
                    mSex = "男";
                }
                // Only the first failing check shows a toast; a picked date earlier than now, for
                // example this morning picked in the afternoon, is rejected before any request is
                // built.
                if (name == null || name.trim().equals("")) {
                    toast("请输入您的名字");
                }else if (mTel == null || mTel.trim().equals("")) {
                    toast("请输入您的电话号码");
                }else if (mCheck == null || mCheck.trim().equals("")) {
                    toast("请输入您的验证码");
                }else if(mDate == null){
                    toast("请选择您的预约时间");
                }else if(mDate.getTime() < System.currentTimeMillis()){
                    toast("请选择有效的预约时间");
                }else {
                    createReserve(name,mCheck,mTel,mTime,mSex);
                }
                break;
            case R.id.btn_age:
                final ODatePicker datePicker = new ODatePicker(getContext());
                datePicker.show();
                datePicker.setListener(new OnPickDateListener() {
                    @Override
                    public void onPicked(ODatePicker picker, Date date,
                                         String time) {
                        // Only the year of the picked date is passed on, so month and day do not
                        // affect the computed age.
                        String age = ODateFormat.format(date, "yyyy");
                        mAges = CommonUtility.getAgeByBirthday(age);
                        mAge.setText("年龄：" + mAges + "岁");
                    }
                });
                break;
            case R.id.btn_get_check:
                mTel = mPhone.getText().toString();
                if(!CommonUtility.isNull(mTel)) {
                    // Clearing the thread reference ends any countdown still running before the
                    // new one starts.
                    mTimerThread = null;
                    time = 120;
                    getSmsCode();
                    //获取验证码倒计时
                    mGetCheck.setEnabled(false);
                    mGetCheck.setTextColor(getResources().getColor(R.color.text_hint));
                    mGetCheck.setText("120秒后重发");
                    h.removeMessages(0);
                    // Backstop that restores the button after 120 seconds even if the countdown
                    // thread posts nothing further.
                    h.sendEmptyMessageDelayed(0, 120000);// 120秒后，重新发送获取验证码的按钮可用
                    mTimerThread = new Thread(runTimeThread);
                    mTimerThread.start();
                }else{
                    toast("号码不能为空");
                }
                break;
            case R.id.treatment_reserve_time:
                final ODatePicker picker = new ODatePicker(getContext());
                Calendar cal = Calendar.getInstance();
                // Years run from the current one to the next without wrapping, and AM/PM picking
                // makes onPicked's time argument a half-day label.
                picker.setStartYear(cal.get(Calendar.YEAR));
                picker.setEndYear(cal.get(Calendar.YEAR) + 1);
                picker.setCircleYear(false);
                picker.setmPickAmPm(true);
                picker.show();
                picker.setListener(new OnPickDateListener() {
                    @Override
                    public void onPicked(ODatePicker picker, Date date,
                                         String time) {
                        mTime=ODateFormat.format(date, "yyyy-MM-dd");
                        mReserveTime.setTextTipValue(ODateFormat.format(date, "yyyy-MM-dd") + time);
                        mAfternoon = time;
                        mDate = date;
                    }
                });
                break;
        }
    }

    /**
     * 预约库创建
     */
    void createReserve(String name,String mCheck,String tel,String date,String sex){
       DoctorReserveCreateTask dtt = new DoctorReserveCreateTask();
       DoctorReserveCreateRequest req = new DoctorReserveCreateRequest();
        req.username = name;
        req.mobile = tel;
        // Builds date + space + a marker: 不是 when the half-day label is 上午, otherwise 是.
        // mAfternoon is set together with mDate, which onClick has already checked.
        req.time = date + " "+ ((mAfternoon.equals("上午")) ? "不是" : "是");
        req.sex = sex;
        // mAges must hold an integer string here.
        req.age = Integer.parseInt(mAges);
        req.treatmentprojectid = ""+ item.id;
        req.validatecode = mCheck;
        req.userid = ""+GlobalSettings.sUid;
        req.client_id =  GlobalSettings.getClientId(this);
       dtt.setRequest(req);
       dtt.addListener(new NetTaskListener<DoctorReserveCreateRequest, DoctorReserveCreateResponse>() {
        @Override
        public void onComplete(INetTask<DoctorReserveCreateRequest, DoctorReserveCreateResponse> task,
                DoctorReserveCreateResponse response) {
            // A 200 result opens the success screen with the same project item and identity_key
            // true, then finishes; if putTo returns false, nothing happens.
            if (response != null&&response.ResultCode == 200) {
                Intent i = new Intent(TreatmentReserveActivity.this,CreateQuestionSuccessfullyActivity.class);
                i.putExtra("identity_key", true);
                TreatmentProjectItemExtra extra = new TreatmentProjectItemExtra();
                extra.setUser(item);
                if(extra.putTo(i)){
                    startActivity(i);
                    finish();
                }
            }else if (response != null) {
                toast(response.ResultMessage);
            }
        }

        @Override
        public void onException(INetTask<DoctorReserveCreateRequest, DoctorReserveCreateResponse> task,
                Exception e) {
            toast("预约失败，请检查网络后重试");
        }
    });
       add(dtt);
    }
    /**
     * 获取短信验证码
     */
    void getSmsCode() {
        if (!CommonUtility.isNull(mTel)) {
            final ConfirmCodeGetRequest req = new ConfirmCodeGetRequest();
            req.mobile = mTel;
            req.ConfirmCodeType = ConfirmCodeType;
            ConfirmCodeGetTask task = new ConfirmCodeGetTask();
            task.setRequest(req);
            task.addListener(new NetTaskListener<ConfirmCodeGetRequest, ConfirmCodeGetResponse>() {
                @Override
                public void onComplete(
                        INetTask<ConfirmCodeGetRequest, ConfirmCodeGetResponse> task,
                        ConfirmCodeGetResponse response) {
                     // A toast appears only when ResultCode is 200 and Res is 1; in every other
                     // case nothing is shown and the countdown keeps running.
                     if (response.ResultCode == 200 && response.Res == 1) {
                         toast("验证码发送成功");
                     }
                }

                @Override
                public void onException(
                        INetTask<ConfirmCodeGetRequest, ConfirmCodeGetResponse> task,
                        Exception e) {
                    // Ends the countdown and re-enables the button at once through h; the colour
                    // is set here because h's handler does not restore it.
                    mTimerThread = null;
                    h.removeMessages(0);
                    h.sendEmptyMessage(0);
                    mGetCheck.setTextColor(getResources().getColor(R.color.border_blue));
                    toast("验证码发送失败，请检查网络后重试");
                }
            });
            add(task);
        }else{
            // onClick only calls this after the same non-empty check, so this branch is for any
            // other caller.
            mGetCheck.setEnabled(true);
            mGetCheck.setTextColor(getResources().getColor(R.color.border_blue));
            toast("请输入手机号");
        }
    }
}
