/*
 * Pages one image per Counter in a ViewPager, taking the drawable resource id from the counter's
 * value. Each page is inflated when the pager asks for it and removed again when the pager
 * destroys it.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.gov.in.R;

import app.model.Counter;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {


    private Context context;
    ArrayList<Counter> images;

    public ImagePagerAdapter(Context context, ArrayList<Counter> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // The page count is the list size, so the list must be non-null.
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The counter's value is passed to setImageResource, so it must be a drawable resource id.
        Counter counter = images.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup imageLayout = (ViewGroup) inflater.inflate(R.layout.item_viewpager, container, false);
        ImageView img = (ImageView) imageLayout.findViewById(R.id.img_placeholder);
        img.setImageResource(counter.getValue());
        // The page is added here and removed again in destroyItem. The returned view is the key that
        // isViewFromObject compares against the page view.
        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
