/*
 * Draws section headers over a RecyclerView with one inflated header view reused for every
 * section. getItemOffsets reserves headerOffset pixels above each item the callback marks as a
 * header position. onDrawOver runs after the items are drawn and walks the visible children,
 * setting the header title for each. It draws the header above each child whose title differs from
 * the previous one, or that is a header position. The header view is inflated, measured and laid
 * out on the first draw, against the parent's size at that moment.
 */
package com.velvaza.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gov.in.R;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration
{

    private final HeaderCallback callback;
    private final int headerOffset;
    private final boolean isFloatingHeader;
    private View headerView;
    private TextView headerTitleView;


    public StickyHeaderDecoration( int headerDimension, boolean isFloatingHeader, @NonNull HeaderCallback callback)
    {
        // Pixels added above header-position items; if smaller than the header's measured height,
        // the drawn header overlaps the item above.
        headerOffset = headerDimension;
        this.isFloatingHeader = isFloatingHeader;
        this.callback = callback;
    }

    private void drawHeader(Canvas c, View child, View headerView)
    {
        // save and restore keep the translation from leaking into later drawing on the same
        // canvas.
        c.save();

        // Floating clamps to 0: a child with top 30 and a 50-pixel header gives -20, so the header
        // is pinned at 0, while the non-floating branch draws it at -20, partly off screen.
        if (isFloatingHeader)
            // a floating header should display in the parent view on the edge of the current element.
            // ensure that the header stays in the viewport.
            c.translate(0, Math.max(0, child.getTop() - headerView.getHeight()));
        else
            // a non-floating header should be drawn on the edge of the current element and stay there.
            c.translate(0, child.getTop() - headerView.getHeight());

        headerView.draw(c);
        c.restore();
    }

    private void measureAndLayout(View header, ViewGroup parentView)
    {
        // Width is fixed to the parent's, and the height is unspecified so the header takes the
        // height it asks for.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parentView.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parentView.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // getChildMeasureSpec subtracts the parent's padding and applies the header's layout
        // params, which exist because inflation passes the parent.
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parentView.getPaddingLeft() + parentView.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parentView.getPaddingTop() + parentView.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidth, childHeight);
        // Laid out at the origin; its on-screen position comes only from the canvas translation in
        // drawHeader.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    private View inflateHeader(RecyclerView parentView)
    {
        // Passing the parent with attachToRoot false gives the view layout params without adding
        // it to the hierarchy, which is why it must be measured and laid out by hand.
        return LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_managepolicy, parentView, false);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);

        // A view being removed can yield NO_POSITION, which reaches the callback as-is.
        int position = parent.getChildAdapterPosition(view);

        if (callback.isHeaderPosition(position))
            outRect.top = headerOffset;
    }

    /**
     * Goes through all visible items and draws a header above each one that starts a new section.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDrawOver(c, parent, state);

        // Set up once; later changes to the parent's size do not remeasure the header.
        if (headerView == null)
        {
            headerView = inflateHeader(parent);
            headerTitleView = headerView.findViewById(R.id.tv_heading);
            measureAndLayout(headerView, parent);
        }

        // Starts empty, so the first visible child with a non-empty title always gets a header.
        CharSequence previousHeaderTitle = "";

        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);

            int position = parent.getChildAdapterPosition(child);

            CharSequence headerTitle = callback.getHeaderTitle(position);

            // The shared view's text is set for every child, so at draw time it holds the current
            // child's title.
            headerTitleView.setText(headerTitle);

            // For visible titles A, A, B with no header positions, child 0 draws (A differs from
            // ""), child 1 is skipped, and child 2 draws; comparison uses equals, so titles need
            // content-based equality.
            if (!previousHeaderTitle.equals(headerTitle)
                    || callback.isHeaderPosition(position))
            {
                drawHeader(c, child, headerView);
                previousHeaderTitle = headerTitle;
            }
        }
    }

    public interface HeaderCallback
    {
        boolean isHeaderPosition(int itemPosition);

        CharSequence getHeaderTitle(int itemPosition);
    }
}
