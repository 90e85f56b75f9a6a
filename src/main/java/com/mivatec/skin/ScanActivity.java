package com.mivatec.skin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.o.app.qrcode.CaptureView;
import cn.weldevel.R;

import com.mivatec.skin.ui.BasicActivity;

import org.json.JSONObject;

/**
 * 扫描二维码
 */
public class ScanActivity extends BasicActivity {

    boolean isDoctor;
    protected CaptureView mCaptureView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        init();
        setNavTitle("扫描二维码");
        isDoctor = getIntent().getBooleanExtra("identity_key_title", false);

        mCaptureView = findViewById(R.id.capture_view, CaptureView.class);
        mCaptureView.setListener(new CaptureView.CaptureListener() {
            @Override
            public void onCapture(String content) {
                try {
                    Intent result = new Intent();

                    if (!isDoctor) {

                        if (content.startsWith("http://")) {
                            JSONObject object = new JSONObject();
                            // Segments after UrlControl/ map in order to Method, User_type and
                            // Uid. For example, UrlControl/a/b/c gives Method a, User_type b and
                            // Uid c, and any further segments are ignored.
                            String[] split = content.substring(content.indexOf("UrlControl/") + "UrlControl/".length()).split("/");
                            try {
                                // Fewer than three segments is treated as an invalid code.
                                object.put("Uid", split[2]);
                                object.put("User_type", split[1]);
                                object.put("Method", split[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The exception is rethrown so the outer catch shows the
                                // invalid-code toast instead of returning a partial object.
                                throw e;
                            }
                            content = object.toString();
                            result.putExtra("identity_key", content);
                            setResult(0, result);
                        } else {
                            result.putExtra("identity_key", new JSONObject(content).toString());
                            setResult(0, result);
                        }

                    } else {
                        result.putExtra("identity_key", content);
                        setResult(0, result);
                    }
                    finish();
                } catch (Exception e) {
                    Toast.makeText(ScanActivity.this, "无效的二维码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
