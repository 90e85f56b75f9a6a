/*
 * Form for a patient's condition, with two text fields, two ItemView pickers, and "取消" and "确认"
 * nav buttons. Confirming checks the required fields in order and shows a toast for the first
 * empty one. Tapping the question-category item starts ZhengzhuangActivity, and the "identity_key"
 * string it returns is written into that item.
 */
package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.utils.CommonUtility;

/**
 * 患者病情页面
 */

public class PatientConditionInfo extends BasicActivity {

    private EditText edit_jibenbingqing;
    private ItemView wenti_fenlei_item;
    private EditText edit_bingzhengtuiduan_info;
    private ItemView patient_visiting_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_condition_info);
        init();
        initDifferentView();
        initView();
    }

    private void initView() {
        //基本病情
        edit_jibenbingqing = findViewById(R.id.edit_jibenbingqing, EditText.class);
        //问题分类
        wenti_fenlei_item = findViewById(R.id.wenti_fenlei_item, ItemView.class);
        //病症推断
        edit_bingzhengtuiduan_info = findViewById(R.id.edit_bingzhengtuiduan_info, EditText.class);
        //选择就诊时间
        patient_visiting_time = findViewById(R.id.patient_visiting_time, ItemView.class);
    }

    /**
     * 初始化差异化界面
     */
    private void initDifferentView() {
        setNavTitle("患者病情");
        setNavLeftBtn("取消");
        setNavLeftBtnNoDrawable();
        setNavRightBtn("确认");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button goes back, the right text runs the field check, and the category item
        // opens the picker with request code 0.
        switch (id) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.text_right:
                checkAllInfo();
                break;
            case R.id.wenti_fenlei_item:
                startActivityForResult(new Intent(activity,ZhengzhuangActivity.class), 0);
                break;
        }
    }

    /**
     * 判断所有必填项是否填写
     */
    private void checkAllInfo() {
        // The checks stop at the first empty field, so at most one toast shows. When all four
        // fields are filled, nothing further happens here.
        if (edit_jibenbingqing.getText().toString().isEmpty()) {
            Toast.makeText(this,"请您描述患者的基本病情", Toast.LENGTH_SHORT).show();
        } else if (wenti_fenlei_item.getTextValueValue().toString().isEmpty()) {
            Toast.makeText(this,"请选择问题分类", Toast.LENGTH_SHORT).show();
        } else if (edit_bingzhengtuiduan_info.getText().toString().isEmpty()) {
            Toast.makeText(this,"请您输入病症作为对患者所提问题的病症推断", Toast.LENGTH_SHORT).show();
        } else if (patient_visiting_time.getTextValueValue().toString().isEmpty()) {
            Toast.makeText(this,"请选择患者的实际就诊时间", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker that returns no data leaves the category item unchanged.
        if(!CommonUtility.isNull(data)){
            String value = data.getStringExtra("identity_key");
            // The result is matched by resultCode, not requestCode, so the picker has to return
            // Constant.ACTIVITY_CHOOSE_ZHENGZHUANG as its result code. Any other code is ignored.
            switch (resultCode){
                case Constant.ACTIVITY_CHOOSE_ZHENGZHUANG:
                    wenti_fenlei_item.setTextValueValue(value);
                    break;
            }
        }
    }
}
