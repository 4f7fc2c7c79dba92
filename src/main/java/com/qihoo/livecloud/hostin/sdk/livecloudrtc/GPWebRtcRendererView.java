/*
 * A SurfaceViewRenderer that keeps the Activity it was built from for getActivity(), which the
 * camera manager uses for display orientation. It also registers a holder callback that hands each
 * surface event to the parent's handler.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import org.webrtc.SurfaceViewRenderer;

public class GPWebRtcRendererView extends SurfaceViewRenderer {

    private Activity activity = null;

    public GPWebRtcRendererView(Activity context, AttributeSet attrs) {
        // The parent receives the application context, while the Activity itself is held only in
        // the field.
        super(context.getApplicationContext(), attrs);
        activity = context;
        initHolder();
    }

    public GPWebRtcRendererView(Activity context) {
        super(context.getApplicationContext());
        activity = context;
        initHolder();
    }

    private void initHolder(){
        // Each override calls the superclass handler with the same arguments.
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                GPWebRtcRendererView.super.surfaceCreated(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                GPWebRtcRendererView.super.surfaceChanged(surfaceHolder, format, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                GPWebRtcRendererView.super.surfaceDestroyed(surfaceHolder);
            }
        });
    }

    public Activity getActivity()
    {
        return activity;
    }
}
