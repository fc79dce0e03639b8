package app.adapter;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.debt.PickerFragment;
import sms.ui.HomeFragment;
import sms.ui.UnsavedContactsFragment;

/**
 * Two customer tabs: HomeFragment first and UnsavedContactsFragment second. Titles in getPageTitle follow the
 * same order.
 */
public class CustomerPagerAdapter extends FragmentStatePagerAdapter {

    public CustomerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;  // có 2 fragment, nên ViewPager này limit là 2
    }

    @Override
    public PickerFragment getItem(int position) {  // hiển thị fragment theo vị trí
        // Every position other than 0 gets UnsavedContactsFragment.
        if (position == 0) {  // fragment ở vị trí đầu tiên,
            ////////////// khởi tạo và trả về 1 fragment nào đó
            return new HomeFragment();
        } else {  // fragment ở vị trí thứ 2,
            ////////////// khởi tạo và trả về 1 fragment nào đó
            return new UnsavedContactsFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past 1 get the first tab's title, while getItem gives them UnsavedContactsFragment.
        if (position == 0) {  // tab title cho fragment đầu tiên
            return "Khách hàng";
        } else if (position == 1) {  // tab title cho fragment thứ 2
            return "Khác";
        } else {  // tab title mặc định cho các vị trí khác
            return "Khách hàng";
        }
    }

    /**
     * Always null, so no Parcelable is produced here.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }


}
