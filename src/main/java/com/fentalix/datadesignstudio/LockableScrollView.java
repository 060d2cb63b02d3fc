/*
 * Wraps NestedScrollView so scrolling can be switched off at run time with setScrollingEnabled.
 * While locked, it neither intercepts touches from its children nor accepts a gesture's
 * ACTION_DOWN. Key presses are refused in both states.
 */
package com.fentalix.datadesignstudio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

//CODE TO DISABLE SCROLL IN SCROLLVIEW
public class LockableScrollView extends NestedScrollView  {

    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    public boolean mScrollable = true;

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    public void setScrollingEnabled(boolean enabled) {
        mScrollable = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches with the child views instead of taking them for a scroll.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so keys never scroll this view, even while
        // scrolling is enabled.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Refusing ACTION_DOWN means Android sends no further events of that gesture here, so the
        // later branch mainly sees gestures begun while unlocked.
        if (ev.getAction()==MotionEvent.ACTION_DOWN)
        {
            if (mScrollable==true) {
                return super.onTouchEvent(ev);
            }
            else
            {
                return mScrollable;
            }
            }
        else
            {
                return super.onTouchEvent(ev);
            }
        }
}
