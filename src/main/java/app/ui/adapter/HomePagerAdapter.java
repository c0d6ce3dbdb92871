package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.ActivatedDeviceFragment;
import app.fragment.CountryPolicyFragment;
import app.fragment.FaqFragment;
import app.fragment.HelpVideosFragment;
import app.fragment.LogsFragment;

/**
 * The five home tabs, in the order of the tab icons HomeActivity sets: activated devices, help
 * videos, country policy, logs and FAQ. The tabs show icons only, so pages have no title.
 */
public class HomePagerAdapter extends FragmentPagerAdapter {

    public HomePagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new ActivatedDeviceFragment();
            case 1:
                return new HelpVideosFragment();
            case 2:
                return new CountryPolicyFragment();
            case 3:
                return new LogsFragment();
            default:
                return new FaqFragment();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged build every tab's view again, so the tabs show the
     * host's latest response.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
