package com.tencent.qcloud.matchvideo.common.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the plain (non-template) screens: an AppCompat activity, so that the subclasses'
 * androidx dialogs get the theme they need.
 */
public class TCBaseActivity extends AppCompatActivity {
}
