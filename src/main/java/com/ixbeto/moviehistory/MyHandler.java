package com.ixbeto.moviehistory;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Main-thread side of StartActivity.startCountDown: message 1 shows the countdown image of the
 * current number, message 2 hides it. The activity is held weakly so a pending message does not
 * keep it alive.
 */
class MyHandler extends Handler {
    private final WeakReference<StartActivity> mActivity;

    MyHandler(StartActivity activity) {
        super(Looper.getMainLooper());
        mActivity = new WeakReference<StartActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        StartActivity activity = mActivity.get();
        if (activity == null) return;

        if (msg.what == 1) {
            ImageView view = null;
            if (activity.mCountNum == 3) view = activity.mCountDown3;
            else if (activity.mCountNum == 2) view = activity.mCountDown2;
            else if (activity.mCountNum == 1) view = activity.mCountDown1;
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.bringToFront();
            }
        } else if (msg.what == 2) {
            // The worker may already have counted down, so every image is hidden.
            activity.mCountDown1.setVisibility(View.GONE);
            activity.mCountDown2.setVisibility(View.GONE);
            activity.mCountDown3.setVisibility(View.GONE);
        }
    }
}
