/*
 * Inflates the tabbed layout and fills its ViewPager with SettingsPagerAdapter pages managed
 * through the child FragmentManager. It then links the TabLayout so one tab appears per adapter
 * page. The view is rebuilt each time onCreateView runs.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.startup.lotovip.R;

import app.adapter.SettingsPagerAdapter;

/**
 * Uses the same layout as CustomerTabsFragment, but its pages come from SettingsPagerAdapter and
 * no loader runs.
 */
public class SubstituteTabsAltFragment extends PickerFragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    SettingsPagerAdapter pagerAdapter;

    @SuppressLint("ValidFragment")
    public SubstituteTabsAltFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_kytuthaythe, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);

        TextView tvType = rootView.findViewById(R.id.tvType);
        // The child FragmentManager ties the pages to this fragment's lifecycle rather than the
        // activity's.
        pagerAdapter = new SettingsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one created.
        viewPager.setOffscreenPageLimit(2);
        // Runs after setAdapter, so the tabs are filled from the adapter's pages right away.
        tabLayout.setupWithViewPager(viewPager);
        return  rootView;
    }
}
