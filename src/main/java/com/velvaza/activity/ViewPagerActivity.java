/*
 * Shows an image slide sequence in a ViewPager, chosen by the int "key" in the "bundle" extra: 1
 * and 0 each pick six drawables followed by one page made from a color resource. Scrolling forward
 * from the second-to-last page, or tapping skip, opens HelpActivity, so the last page acts as the
 * exit. A dot row marks the current page and is redrawn on every page change. onNewIntent reloads
 * the slides for the new intent.
 */
package com.velvaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.adapter.ImagePagerAdapter;
import app.base.BaseActivity;
import app.model.Counter;

import com.velvaza.app.MyApplication;
import com.gov.in.R;

import java.util.ArrayList;

public class ViewPagerActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    ImageView leftArrow, rightArrow;
    LinearLayout dotsLayout;
    TextView skipText;
    ImageView centerImage;
    TextView leftText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        bindViews();
        setClickListeners();
        loadSlides();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        loadSlides();
    }

    /**
     * Rebuilds the dot row from scratch; the loop stops one short of the page count, so the final
     * color page has no dot. Example: 7 pages give 6 dots, position 2 highlights the third, and
     * position 6 highlights none.
     */
    private void updateDots(int position) {
        int count = viewPager.getAdapter().getCount();
        ImageView[] dotViews = new ImageView[count];

        dotsLayout.removeAllViews();

        for (int i = 0; i < count - 1; i++) {
            dotViews[i] = new ImageView(this);
            dotViews[i].setPadding(getResources().getDimensionPixelSize(R.dimen.common_padding), getResources().getDimensionPixelSize(R.dimen.common_padding), getResources().getDimensionPixelSize(R.dimen.common_padding), getResources().getDimensionPixelSize(R.dimen.common_padding));
            if (i == position) {
                dotViews[i].setImageResource(R.drawable.blue_dots);

            } else {
                dotViews[i].setImageResource(R.drawable.white_dots);
            }
            dotsLayout.addView(dotViews[i]);
        }
    }

    private void loadSlides() {

        int bundleId = -1;
        if (getIntent().hasExtra("bundle")) {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                // getInt returns 0 when "key" is absent, so a bundle without it picks the 0
                // sequence; the -1 check only catches an explicit -1.
                bundleId = bundle.getInt("key");
                ArrayList<Counter> list = new ArrayList<>();
                if (bundleId != -1) {
                    if (bundleId == 1) {

                        list.add(new Counter(R.drawable.seven));
                        list.add(new Counter(R.drawable.eight));
                        list.add(new Counter(R.drawable.nine));
                        list.add(new Counter(R.drawable.ten));
                        list.add(new Counter(R.drawable.eleven));
                        list.add(new Counter(R.drawable.twelve));
                        // A color resource id, unlike the drawables above, makes the closing page
                        // whose approach triggers openHelp.
                        list.add(new Counter(R.color.colorPrimary));


                        ImagePagerAdapter adapter = new ImagePagerAdapter(context, list);
                        viewPager.setAdapter(adapter);

                    } else if (bundleId == 0) {
                        list.add(new Counter(R.drawable.one));
                        list.add(new Counter(R.drawable.two));
                        list.add(new Counter(R.drawable.three));
                        list.add(new Counter(R.drawable.four));
                        list.add(new Counter(R.drawable.five));
                        list.add(new Counter(R.drawable.six));
                        list.add(new Counter(R.color.colorPrimary));


                        ImagePagerAdapter adapter = new ImagePagerAdapter(context, list);
                        viewPager.setAdapter(adapter);

                    }
                    // Arrows and dots are reset for page 0 because a new adapter starts there.
                    hideArrows(list);
                    updateDots(0);
                    if (viewPager != null) {
                        // Clearing first keeps a reload from onNewIntent from stacking a second
                        // listener.
                        viewPager.clearOnPageChangeListeners();
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                // position is the page left of the drag; with 7 pages, count - 2
                                // is 5, so dragging more than 1% from page 5 toward the color page
                                // 6 opens help.
                                if (position == viewPager.getAdapter().getCount() - 2 && positionOffset > 0.01) {
                                    openHelp();
                                }

                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {

                            }

                            @Override
                            public void onPageSelected(int i) {
                                hideArrows(list);
                                updateDots(i);
                            }
                        });
                    }

                }

            }
        }

    }

    private void setClickListeners() {
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        skipText.setOnClickListener(this);
    }

    private void bindViews() {
        viewPager = findViewById(R.id.viewpager);
        leftArrow = findViewById(R.id.img_left);
        rightArrow = findViewById(R.id.img_right);
        dotsLayout = findViewById(R.id.ll_rolls);
        skipText = findViewById(R.id.tv_skip);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // The arrows move one page at a time; ViewPager clamps a target before the first or past
        // the last page.
        switch (v.getId()) {
            case R.id.img_left:
                if (viewPager == null)
                    return;
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.img_right:
                if (viewPager == null)
                    return;
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.tv_skip:
                openHelp();
                break;
        }
    }

    /**
     * Opens HelpActivity via startActivityNewTask; this activity is not finished here.
     */
    private void openHelp() {
        MyApplication.getInstance().startActivityNewTask(context, HelpActivity.class, null);
    }

    /**
     * Back arrow calling onBackPressed when the inherited items list is non-empty, otherwise no
     * icon and a click does nothing.
     */
    private void setupBackButton() {
        leftText = findViewById(R.id.toolbar_left_tv);
        centerImage = findViewById(R.id.toolbar_center_img);

        if (items != null && items.size() != 0) {
            leftText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.back, 0, 0, 0);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } else {

            leftText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            leftText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Sets both arrows to GONE on every call whatever the current page, so once slides load,
     * paging happens only by swiping or through skip.
     */
    private void hideArrows(ArrayList<Counter> list) {

        viewPager.getCurrentItem();
        leftArrow.setVisibility(View.GONE);
        viewPager.getCurrentItem();
        int last = list.size() - 1;
        rightArrow.setVisibility(View.GONE);
    }
}
