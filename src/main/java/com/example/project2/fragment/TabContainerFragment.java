/*
 * Hosts four pages in a ViewPager tied to a TabLayout: the story list, followed by
 * QrCodeSayFragment for types 1, 2 and 3. The page fragments are built once in onViewCreated and
 * kept in a list. A FragmentPagerAdapter on the child fragment manager hands them out and supplies
 * each tab's title by position.
 */
package com.example.project2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.project2.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class TabContainerFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private Activity activity;

    /**
     * Fixed order: positions 0 to 3 match the titles in getPageTitle.
     */
    private List<Fragment> fragments;
    private HandPickedStoryFragment storyFragment;
    private QrCodeSayFragment typeOneFragment;
    private QrCodeSayFragment typeTwoFragment;
    private QrCodeSayFragment typeThreeFragment;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_fragment_container, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        view.findViewById(R.id.my_love_page);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);

        storyFragment = new HandPickedStoryFragment();
        // newInstance returns Fragment, hence the cast; the number passed becomes that page's
        // TYPE.
        typeOneFragment = (QrCodeSayFragment)QrCodeSayFragment.newInstance(1);
        typeTwoFragment = (QrCodeSayFragment)QrCodeSayFragment.newInstance(2);
        typeThreeFragment = (QrCodeSayFragment)QrCodeSayFragment.newInstance(3);

        fragments = new ArrayList<>();
        fragments.add(storyFragment);
        fragments.add(typeOneFragment);
        fragments.add(typeTwoFragment);
        fragments.add(typeThreeFragment);

        // The child fragment manager ties the pages to this fragment; setupWithViewPager builds
        // one tab per page from getPageTitle.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Returns the prebuilt instance for the position instead of creating a new one.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            switch (position) {
                case 0:
                    return activity.getString(R.string.hand_picked_story);
                case 1:
                    return activity.getString(R.string.qr_code_say_type_one);
                case 2:
                    return activity.getString(R.string.qr_code_say_type_two);
                case 3:
                    return activity.getString(R.string.qr_code_say_type_three);
                // Not reached with four pages, since getCount returns 4.
                default:
                    return "";
            }
        }

        /**
         * Overridden without calling super, so a page that leaves the offscreen range is not
         * detached and keeps its fragment and view state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

}
