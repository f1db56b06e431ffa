/*
 * Keeps the activity content's first child as tall as the window's visible display frame, so that
 * the child shrinks while the soft keyboard covers part of the screen and grows back afterward.
 * One shared instance from getInstance hooks a global-layout listener onto the content view in
 * assistActivity. On each layout pass the visible frame is measured and the child is resized only
 * if the height changed. unassistActivity removes the listener and drops both views, and
 * assistActivity is ignored while a listener is attached.
 */
package com.android.im.h5;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keeps the activity's content child sized to the visible area while the soft keyboard shows
 * over a full-screen activity.
 */
public class AndroidBug5497Workaround {
    /**
     * Created on the first getInstance call, with no synchronization.
     */
    private static AndroidBug5497Workaround mInstance;

    private View mContentView;
    private View mChildOfContent;
    /**
     * Reset to 0 on assist, so the first layout pass with a nonzero visible height always resizes
     * the child.
     */
    private int mUsableHeightPrevious;
    private ViewTreeObserver.OnGlobalLayoutListener mListener;

    public static AndroidBug5497Workaround getInstance() {
        if (mInstance == null) {
            mInstance = new AndroidBug5497Workaround();
        }
        return mInstance;
    }

    public void assistActivity(Activity activity) {
        // A second activity is not taken over until unassistActivity runs.
        if (mListener != null) {
            return;
        }
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mContentView = content;
        mChildOfContent = content.getChildAt(0);
        mUsableHeightPrevious = 0;
        mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        };
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mListener);
    }

    public void unassistActivity() {
        if (mListener == null) {
            return;
        }
        mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mListener);
        mListener = null;
        mContentView = null;
        mChildOfContent = null;
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mContentView.getWindowVisibleDisplayFrame(r);
        // Example: a frame from top 0 to bottom 1200 gives 1200; with the keyboard up and bottom
        // at 700 the child is set to 700, and back to 1200 when it hides.
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != mUsableHeightPrevious && mChildOfContent != null) {
            ViewGroup.LayoutParams params = mChildOfContent.getLayoutParams();
            params.height = usableHeightNow;
            mChildOfContent.setLayoutParams(params);
            mUsableHeightPrevious = usableHeightNow;
        }
    }
}
