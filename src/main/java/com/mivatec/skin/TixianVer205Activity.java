/*
 * Loads the user's saved bank record, lets the user edit its four fields through other screens,
 * and saves them back. onCreate binds the four ItemViews and then starts the load, whose listener
 * fills the first returned record into them. Each field row opens an input or chooser screen with
 * its own request code, and onActivityResult writes the returned string into the matching row. The
 * right nav button runs gotoSetBank, which checks all four rows before setBankInfo sends them and
 * closes the screen on success. The isToast flag is shared by the load, the save and both cancel
 * paths.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.o.app.net.INetTask;
import cn.o.app.net.NetTaskListener;
import cn.weldevel.R;

import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.net.AccountGetBanksTask;
import com.mivatec.skin.net.entity.Bank;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;

public class TixianVer205Activity extends BasicActivity
{
    /**
     * The four rows are bound in initView and are the only store of the form: the load listener
     * and onActivityResult write them, while gotoSetBank and setBankInfo read them back.
     */
    private ItemView text_bank_card_num;
    private ItemView text_kaihuyinhang;
    private ItemView text_kaihu_xingming;
    private ItemView text_kaihu_shenfen;

    // set once bank info is loaded or a save was started; suppresses the "cancelled" toast
    private boolean isToast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tixian_ver_205);
        init();
        initView();
        // Must come after initView, since the load listener writes straight into the rows and
        // would find null fields if they were not bound yet.
        getUserYinhangSetting();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        int id = v.getId();
        // Request codes 1 to 4 used in these branches must match the cases in onActivityResult,
        // which uses them to decide which row receives the returned value.
        if (id == R.id.text_bank_card_num)
        {
            Intent intent = new Intent(TixianVer205Activity.this.activity, UpdateInfoInputActivity.class);
            intent.putExtra("identity_key", true);
            intent.putExtra("identity_key_1", 2);
            intent.putExtra("identity_key_nav_title", "银行卡号");
            startActivityForResult(intent, 1);
        } else if (id == R.id.text_kaihuyinhang)
        {
            Intent intent1 = new Intent(TixianVer205Activity.this.activity, CommonDataChooseActivity.class);
            // The chooser gets its whole configuration as one string array under identity_key, and
            // request code 2 routes its answer to the text_kaihuyinhang row.
            String[] dataKeys = {"configservice_test/mf/data/Bank.txt", "开户银行", "Bank", "url", "singlechoose", ""};
            intent1.putExtra("identity_key", dataKeys);
            intent1.putExtra("identity_key_1", true);
            startActivityForResult(intent1, 2);
        } else if (id == R.id.text_kaihu_xingming)
        {
            Intent intent2 = new Intent(TixianVer205Activity.this.activity, UpdateInfoInputActivity.class);
            intent2.putExtra("identity_key_nav_title", "开户姓名");
            intent2.putExtra("identity_key", true);
            startActivityForResult(intent2, 3);
        } else if (id == R.id.text_kaihu_shenfen)
        {
            Intent intent3 = new Intent(TixianVer205Activity.this.activity, UpdateInfoInputActivity.class);
            intent3.putExtra("identity_key_nav_title", "身份证");
            intent3.putExtra("identity_key", true);
            startActivityForResult(intent3, 4);
        } else if (id == R.id.text_right)
        {
            gotoSetBank();
        } else if (id == R.id.btn_left)
        {
            // This branch only shows the cancel toast and does not close the screen itself; the
            // toast is skipped once a record has loaded or a save has started.
            if (!isToast)
            {
                toast("您取消了您的提现设置");
            }
        }
    }

    private void initView()
    {
        setNavTitle("提现设置");
        setNavRightBtn("保存");

        text_bank_card_num = findViewById(R.id.text_bank_card_num, ItemView.class);
        text_kaihuyinhang = findViewById(R.id.text_kaihuyinhang, ItemView.class);
        text_kaihu_xingming = findViewById(R.id.text_kaihu_xingming, ItemView.class);
        text_kaihu_shenfen = findViewById(R.id.text_kaihu_shenfen, ItemView.class);
    }

    private void getUserYinhangSetting()
    {
        AccountGetBanksTask task = new AccountGetBanksTask();
        AccountGetBanksTask.AccountGetBanksRequest req = new AccountGetBanksTask.AccountGetBanksRequest();
        req.token = GlobalSettings.sToken;
        task.addListener(new NetTaskListener<AccountGetBanksTask.AccountGetBanksRequest, AccountGetBanksTask.AccountGetBanksResponse>()
        {
            @Override
            public void onException(INetTask<AccountGetBanksTask.AccountGetBanksRequest, AccountGetBanksTask.AccountGetBanksResponse> task, Exception e)
            {

            }

            @Override
            public void onComplete(INetTask<AccountGetBanksTask.AccountGetBanksRequest, AccountGetBanksTask.AccountGetBanksResponse> task, AccountGetBanksTask.AccountGetBanksResponse response)
            {
                // A null response, a code other than 200 or an empty list leaves the rows blank
                // and isToast false; when several records come back, only the one at index 0 is
                // shown.
                if (response != null && response.ResultCode == 200)
                {
                    if (response.Res.size() > 0)
                    {
                        Bank bank = response.Res.get(0);
                        // Setting the flag here means that leaving after a successful load shows
                        // no cancel toast, even if nothing was edited.
                        isToast = true;
                        text_bank_card_num.setTextValueValue(bank.Card);
                        text_kaihuyinhang.setTextValueValue(bank.Bank);
                        text_kaihu_xingming.setTextValueValue(bank.Name);
                        text_kaihu_shenfen.setTextValueValue(bank.IDCard);
                    }
                }
            }
        });
        task.setRequest(req);
        add(task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null result Intent is checked, not resultCode; the string under identity_key
        // goes to the row picked by requestCode, so code 3 fills text_kaihu_xingming, and unknown
        // codes are ignored.
        if (!CommonUtility.isNull(data))
        {
            String value = data.getStringExtra("identity_key");
            switch (requestCode)
            {
                case 1:
                    text_bank_card_num.setTextValueValue(value);
                    break;
                case 2:
                    text_kaihuyinhang.setTextValueValue(value);
                    break;
                case 3:
                    text_kaihu_xingming.setTextValueValue(value);
                    break;
                case 4:
                    text_kaihu_shenfen.setTextValueValue(value);
                    break;
            }
        }
    }

    private void gotoSetBank()
    {
        // Rows are checked in a fixed order (card, bank, name, ID) and only the first empty one is
        // reported; with the card filled and both bank and name empty, only the bank prompt
        // appears. setBankInfo runs only when all four are non-null and non-empty.
        if (text_bank_card_num.getTextValueValue() == null || text_bank_card_num.getTextValueValue().isEmpty())
        {
            toast("请输入您的银行卡号");
        } else if (text_kaihuyinhang.getTextValueValue() == null || text_kaihuyinhang.getTextValueValue().isEmpty())
        {
            toast("请选择您的开户银行");
        } else if (text_kaihu_xingming.getTextValueValue() == null || text_kaihu_xingming.getTextValueValue().isEmpty())
        {
            toast("请输入您的开户姓名，开户姓名需与您的注册姓名一致");
        } else if (text_kaihu_shenfen.getTextValueValue() == null || text_kaihu_shenfen.getTextValueValue().isEmpty())
        {
            toast("请输入您的身份证号");
        } else
        {
            setBankInfo();
        }

    }

    private void setBankInfo()
    {
        // Set before the request is sent, so even a failed or still-running save suppresses the
        // cancel toast when the user backs out.
        isToast = true;
        DoctorSetBankTask task = new DoctorSetBankTask();
        DoctorSetBankTask.DoctorSetBankTaskRequest req = new DoctorSetBankTask.DoctorSetBankTaskRequest();
        req.token = GlobalSettings.sToken;
        // Each request field is read from its row now, so edits made after this call do not reach
        // the server.
        req.bank = text_kaihuyinhang.getTextValueValue();
        req.card = text_bank_card_num.getTextValueValue();
        req.idcard = text_kaihu_shenfen.getTextValueValue();
        req.name = text_kaihu_xingming.getTextValueValue();

        task.addListener(new NetTaskListener<DoctorSetBankTask.DoctorSetBankTaskRequest, DoctorSetBankTask.DoctorSetBankTaskResponse>()
        {
            @Override
            public void onComplete(INetTask<DoctorSetBankTask.DoctorSetBankTaskRequest, DoctorSetBankTask.DoctorSetBankTaskResponse> task, DoctorSetBankTask.DoctorSetBankTaskResponse response)
            {
                // ResultCode 200 closes the screen; any other non-null response shows the server's
                // ResultMessage and keeps the form open for another try, while a null response
                // gives no feedback.
                if (response != null && response.ResultCode == 200)
                {
                    finish();
                }
                else if (response != null)
                {
                    toast(response.ResultMessage);
                }
            }

            @Override
            public void onException(INetTask<DoctorSetBankTask.DoctorSetBankTaskRequest, DoctorSetBankTask.DoctorSetBankTaskResponse> task, Exception e)
            {
                toast("您的设置没有保存成功，请重新填写您的信息");
            }
        });
        task.setRequest(req);
        add(task);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event is handled here, so auto-repeats from a held key go to the
        // superclass; returning true consumes the key after finish has been called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            canCancle();
            finish();
            return true;
        } else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Repeats the btn_left check so the back key and the left nav button show the same toast under
     * the same condition.
     */
    private void canCancle()
    {
        if (!isToast)
        {
            toast("您取消了您的提现设置");
        }
    }
}
