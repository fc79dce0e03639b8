/*
 * Hosts a tab strip over a pager of debt pages supplied by DebtPagerAdapter. The whole setup is
 * built once and reused when the view is requested again.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.startup.lotovip.R;

import app.adapter.DebtPagerAdapter;

public class DebtTabsFragment extends PickerFragment {

    @SuppressLint("ValidFragment")
    public DebtTabsFragment() {
    }

    TabLayout tabLayout;
    ViewPager viewPager;
    DebtPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, so the pager and adapter are set up only once.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_congno_lolai, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);
        // The adapter gets the tab activity's fragment manager, not this fragment's child manager.
        pagerAdapter = new DebtPagerAdapter(getTabActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one alive, so their views are not
        // rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Creates the tabs from the adapter's page titles and keeps tab selection and swipes in
        // step.
        tabLayout.setupWithViewPager(viewPager);
        return rootView;
    }
}
