/*
 * Shows the link-share course layout. The only wired control is the back view, which finishes the
 * activity and returns to the screen that opened it.
 */
package com.cyrilio.jingcallshow.view.activity;

import android.os.Bundle;
import android.view.View;

import com.cyrilio.jingcallshow.R;
import com.cyrilio.jingcallshow.base.BaseActivity;

public class LinkShareCourseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_link_share_course);

        findViewById(R.id.course_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkShareCourseActivity.this.finish();
            }
        });
    }
}
