package com.tencent.qcloud.matchvideo.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Template for the userinfo screens. onCreate runs, in order:
 * initParms(extras) → setContentView(bindLayout()) → initView(root) → initData() → doBusiness(this).
 * Views registered with setOnClickListener(this) are routed to widgetClick.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParms(getIntent().getExtras());
        View root = null;
        // A screen without a layout returns 0.
        if (bindLayout() != 0) {
            setContentView(bindLayout());
            root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        }
        initView(root);
        initData();
        doBusiness(this);
    }

    /** Reads the intent extras (null when there are none). */
    public abstract void initParms(Bundle parms);

    /** The layout of the screen, 0 for none. */
    public abstract int bindLayout();

    /** Looks up the views; gets the inflated root. */
    public abstract void initView(View view);

    /** Sets listeners and fills the views found in initView. */
    public abstract void initData();

    /** The screen's work once it is set up. */
    public abstract void doBusiness(Context mContext);

    /** Clicks of the views that use this activity as their listener. */
    public abstract void widgetClick(View v);

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /** true lets the screen follow the device's rotation, false keeps it in portrait. */
    public void setScreenRoate(boolean isAllowScreenRoate) {
        setRequestedOrientation(isAllowScreenRoate ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void $Log(String msg) {
        Log.d(TAG, msg);
    }
}
