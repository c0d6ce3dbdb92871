/*
 * Turns single taps on RecyclerView rows into callbacks carrying the tapped child view and its
 * adapter position. A GestureDetector classifies each intercepted event. Only a tap's finger-up
 * over a child, with a listener set, fires the callback and consumes the event.
 */
package com.velvaza.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener
{

    GestureDetector gestureDetector;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerTouchListener(Context context, final OnItemClickListener listener)
    {
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapUp(MotionEvent e)
            {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
    {
        View child = rv.findChildViewUnder(e.getX(), e.getY());

        // Only onSingleTapUp returns true, so the detector reports true on the finger-up of a tap;
        // down, move and scroll events fall through to the RecyclerView.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e))
        {
            // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) for a child being
            // removed, and that value is passed on unchanged.
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
            // Returning true routes the rest of this gesture to onTouchEvent here, which ignores
            // it.
            return true;
        }

        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e)
    {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
    {

    }
}
