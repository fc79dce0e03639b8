/*
 * Shows the pages of CustomerPagerAdapter in a tabbed ViewPager and starts an SMS load each time
 * its view is created. The tabs are generated from the adapter by setupWithViewPager. The load's
 * result is not used by this fragment.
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

import app.adapter.CustomerPagerAdapter;
import app.lottery.SmsLoader;

import request.RequestCallback;

public class CustomerTabsFragment extends PickerFragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    CustomerPagerAdapter pagerAdapter;

    @SuppressLint("ValidFragment")
    public CustomerTabsFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_kytuthaythe, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);

        TextView tvType = rootView.findViewById(R.id.tvType);
        // The adapter gets the activity's support FragmentManager, not getChildFragmentManager as
        // in SubstituteTabsAltFragment, so its pages belong to the activity.
        pagerAdapter = new CustomerPagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one created.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        // A plain RequestCallback is passed, so nothing here reacts when the load finishes.
        SmsLoader.load(getActivity(), false, 8, new RequestCallback());
        return  rootView;
    }
}
