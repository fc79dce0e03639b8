/*
 * Hosts a tabbed pager of SMS pages from SmsPagerAdapter, with custom tab views that grey out
 * unselected titles and show a pending-count badge on the first tab, plus a label for choosing
 * between two message types. onCreateView wires these in a fixed order: adapter, then tabs built
 * from it, then custom tab views, then the first coloring. The badge count comes from
 * PendingSmsCache. It is refreshed on the "reload_sms_chuaduyet" broadcast, on the adapter's
 * reload callback and when page 0 is selected. Picking a different type saves it through
 * SettingsUtils, relabels the view and sends a "change_type" broadcast.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.startup.lotovip.R;

import java.util.ArrayList;

import app.adapter.SmsPagerAdapter;
import app.lottery.PendingSmsCache;
import app.lottery.PopupMenus;
import app.lottery.ReceiverUtils;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;

import app.ui.ContactCallback;
import app.ui.ReloadListener;

public class ApprovalFragment extends PickerFragment{
    TabLayout tabLayout;
    ViewPager viewPager;
    SmsPagerAdapter pagerAdapter;
    TextView typeLabel;

    @SuppressLint("ValidFragment")
    public ApprovalFragment(){

    }

    public static ApprovalFragment newInstance(){
        return  new ApprovalFragment();
    }

    /**
     * Builds the custom view for tab pos, inflated with no parent and titled from the adapter. The
     * badge view tvChuaXuLy is later looked up inside this same view.
     */
    public View getTabView(int pos){
        View v= LayoutInflater.from(getTabActivity()).inflate(R.layout.item_tabview_duyettin, null);
        TextView tv = v.findViewById(R.id.tvTab);
        tv.setText(pagerAdapter.getPageTitle(pos));
        return v;
    }

    /**
     * Needs tabLayout already filled by setupWithViewPager; with no tabs, getTabCount is 0 and no
     * custom view is set.
     */
    public void setupTabs(){
        for (int i=0; i<tabLayout.getTabCount(); i++){
            tabLayout.getTabAt(i).setCustomView(getTabView(i));
        }
    }

    /**
     * Type 1 gets the first label; every other stored value, including 2, gets the second.
     */
    public void updateTypeLabel(){
        int type = SettingsUtils.getDuyetTinType(getTabActivity());
        if (type==1){
            typeLabel.setText("Tin nhắn đến của Đại Lý".toUpperCase());
        }
        else typeLabel.setText("Tin nhắn đi cho Công Ty".toUpperCase());
    }

    /**
     * The ids 1 and 2 offered here are the same values that updateTypeLabel tests.
     */
    public void showTypePicker(){
        ValuesRecord vDaily = new ValuesRecord();
        vDaily.putInt("id", 1);
        vDaily.putString("name", "Tin nhắn đến của Đại Lý".toUpperCase());

        ValuesRecord vCongty = new ValuesRecord();
        vCongty.putInt("id", 2);
        vCongty.putString("name", "Tin nhắn đi cho Công Ty".toUpperCase());

        ArrayList<ValuesRecord> items = new ArrayList<>();
        items.add(vDaily);
        items.add(vCongty);

        PopupMenus.getInstance(getTabActivity()).showContactMenu(typeLabel, items, "Chọn loại hình để phân tích".toUpperCase(), new ContactCallback() {
            @Override
            public void onSelected(ValuesRecord valuesRecord) {
                int oldtype = SettingsUtils.getDuyetTinType(getTabActivity());
                // Falling back to oldtype means a record without an id counts as no change.
                int type = valuesRecord.getIntegerOrDefault("id", oldtype);
                // Re-picking the current type does nothing, so no broadcast goes out for it.
                if (type==oldtype){

                }
                else {
                    SettingsUtils.setDuyetTinType(type, getTabActivity());
                    updateTypeLabel();
                    // The broadcast is sent only after the new type is saved, so receivers that
                    // read the setting see the new value.
                    sendBroadcastAction("change_type");
                }

            }
        });
    }

    /**
     * Colors tab pos dark and every other tab grey. The badge is refreshed only when pos is 0, so
     * selecting tab 2 recolors all tabs but leaves tab 0's badge as it was.
     */
    public void updateTabColors(int pos){
        // Does nothing when getTabActivity returns null; the delayed call from onPageSelected also
        // goes through this check.
        if (getTabActivity()==null) return;
        for (int i=0; i<tabLayout.getTabCount(); i++){
            TextView tvTab = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tvTab);
            TextView tvChuaXuLy = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tvChuaXuLy);
            if (i==pos){
                tvTab.setTextColor(Color.parseColor("#1a1919"));
                if (pos==0){
                    // With a count of 3 the badge reads "3" and is shown; with 0 it is set to
                    // GONE.
                    int count = PendingSmsCache.getInstance(getActivity()).count();
                    if (count >0){
                        tvChuaXuLy.setText(count+"");
                        tvChuaXuLy.setVisibility(View.VISIBLE);
                    }
                    else tvChuaXuLy.setVisibility(View.GONE);
                }
            }
            else {
                tvTab.setTextColor(Color.parseColor("#898989"));

            }
        }
    }

    /**
     * Same badge logic as updateTabColors, but always on tab 0 whatever page is selected. It needs
     * tab 0's custom view from setupTabs.
     */
    public void updateUnreadBadge(){
        if (getTabActivity()==null) return;
        TextView tvChuaXuLy = (TextView)tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tvChuaXuLy);
        int count = PendingSmsCache.getInstance(getActivity()).count();
        if (count >0){
            tvChuaXuLy.setText(count+"");
            tvChuaXuLy.setVisibility(View.VISIBLE);
        }
        else tvChuaXuLy.setVisibility(View.GONE);
    }

    /**
     * Registered at the end of onCreateView and removed in onDestroyView, so it can fire only
     * while the view exists.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadBadge();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_duyettin, container, false);
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);
        typeLabel = rootView.findViewById(R.id.tvType);
        pagerAdapter = new SmsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one created instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // The recolor is posted 30 ms later on tabLayout's queue rather than run inside
                // the page callback.
                tabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateTabColors(position);
                    }
                }, 30);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        typeLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTypePicker();
            }
        });

        pagerAdapter.setListener(new ReloadListener() {
            @Override
            public void onReload() {
                // Posting with a 1 ms delay moves the badge refresh out of the adapter's callback
                // onto the main queue.
                tabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateUnreadBadge();
                    }
                }, 1);
            }
        });
        updateTypeLabel();
        // Order matters: setupWithViewPager creates the tabs from the adapter, setupTabs needs
        // those tabs, and updateTabColors(0) needs the custom views.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
        updateTabColors(0);

        // Paired with the unregister in onDestroyView, using the same activity.
        ReceiverUtils.registerReceiver(getTabActivity(), updateReceiver, "reload_sms_chuaduyet");
        return  rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        ReceiverUtils.unregisterReceiver(getTabActivity(), updateReceiver);
    }
}
