/*
 * Detects flings on a view and routes them to four overridable swipe methods that do nothing by
 * default. onTouch passes every event to a GestureDetector. Its listener claims onDown so the rest
 * of the gesture keeps arriving. In onFling it picks the dominant axis and calls one swipe method
 * when both distance and speed pass 100.
 */
package com.velvaza.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener
{

    private final GestureDetector gestureDetector;

    public SwipeTouchListener (Context context)
    {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returns whatever the detector reports; because onDown returns true, ACTION_DOWN is
        // always claimed, so the view keeps getting the move and up events a fling needs.
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener
    {

        /**
         * Pixels and pixels per second; the checks are strict, so exactly 100 does not count.
         */
        private static final int swipeDistanceThreshold = 100;
        private static final int swipeVelocityThreshold = 100;

        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            boolean toBeReturned = false;

            try
            {
                float distanceY = e2.getY() - e1.getY();
                float distanceX = e2.getX() - e1.getX();

                // Horizontal wins only when strictly larger, so a tie goes to the vertical branch;
                // e.g. dx 150, dy -40 with velocityX 300 calls onSwipeRight.
                if (Math.abs(distanceX) > Math.abs(distanceY))
                {
                    if (Math.abs(distanceX) > swipeDistanceThreshold && Math.abs(velocityX) > swipeVelocityThreshold)
                    {
                        if (distanceX > 0)
                            onSwipeRight();
                        else
                            onSwipeLeft();

                        // Only a recognised swipe marks the fling as handled.
                        toBeReturned = true;
                    }
                }

                else if (Math.abs(distanceY) > swipeDistanceThreshold && Math.abs(velocityY) > swipeVelocityThreshold)
                {
                    if (distanceY > 0)
                        onSwipeDown();
                    else
                        onSwipeUp();

                    toBeReturned = true;
                }
            }

            catch (Exception exception)
            {
                // Any exception is printed and the fling is reported as not handled.
                exception.printStackTrace();
            }

            return toBeReturned;
        }
    }

    /**
     * Hooks that do nothing here; subclasses override the directions they need.
     */
    public void onSwipeRight()
    {

    }

    public void onSwipeLeft()
    {

    }

    public void onSwipeUp()
    {

    }

    public void onSwipeDown()
    {

    }
}
