/*
 * Report screen built on TCBaseActivity. The submit button shows a long toast saying the report
 * succeeded and awaits review, then closes the screen.
 */
package com.tencent.qcloud.matchvideo.mainui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.qcloud.matchvideo.R;
import com.tencent.qcloud.matchvideo.common.activity.TCBaseActivity;

public class ReportMessageActivity extends TCBaseActivity {

    private EditText content;
    private Button sumbit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_message);
        content = findViewById(R.id.content);
        sumbit = findViewById(R.id.sumbit);
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(ReportMessageActivity.this, "举报成功，等待审核", Toast.LENGTH_LONG).show();
                // Closes the screen right after the toast is shown.
                finish();
            }
        });
    }

    /**
     * Takes a View so that it can serve as a layout click handler. It closes the screen without
     * the toast.
     */
    public void finishthis(View view){
        finish();
    }
}
