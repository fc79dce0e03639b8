package app.adapter;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.debt.DebtFragment;
import app.debt.PickerFragment;
import app.debt.RevenueFragment;

/**
 * Two tabs, with debt first and revenue second. getItem and getPageTitle must list positions in the same order.
 */
public class DebtPagerAdapter extends FragmentStatePagerAdapter {

    public DebtPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 2;  // có 2 fragment, nên ViewPager này limit là 2
    }

    @Override
    public PickerFragment getItem(int position) {  // hiển thị fragment theo vị trí
        // Every position other than 0 gets RevenueFragment.
        if (position == 0) {  // fragment ở vị trí đầu tiên,
            ////////////// khởi tạo và trả về 1 fragment nào đó
            return new DebtFragment();
        } else {  // fragment ở vị trí thứ 2,
            ////////////// khởi tạo và trả về 1 fragment nào đó
            return new RevenueFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {  // tab title cho fragment đầu tiên
            return "Công Nợ";
        } else {  // tab title cho fragment thứ 2
            return "Thống kê lỗ, lãi";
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
