package app.adapter;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.debt.PickerFragment;
import app.zalrotra.EmptySmsFragment;
import app.zalrotra.ProcessedSmsFragment;
import app.zalrotra.UnprocessedSmsFragment;
import app.ui.ReloadListener;

/**
 * Three tabs of SMS review fragments. The position order in getItem and getPageTitle must stay the same.
 */
public class SmsPagerAdapter extends FragmentStatePagerAdapter {

    ReloadListener listener;

    public SmsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;  // có 3 fragment, nên ViewPager này limit là 3
    }

    @Override
    public PickerFragment getItem(int position) {  // hiển thị fragment theo vị trí
        // Any position other than 0 or 1 gets EmptySmsFragment.
        if (position == 0) {  // fragment ở vị trí đầu tiên,
            ////////////// khởi tạo và trả về 1 fragment nào đó
            return new UnprocessedSmsFragment(listener);
        } else if (position == 1) {  // fragment ở vị trí thứ 2,
            ////////////// khởi tạo và trả về 1 fragment nào đó
            return new ProcessedSmsFragment();
        } else {  // fragment ở vị trí thứ 3,
            ////////////// khởi tạo và trả về 1 fragment nào đó
            return new EmptySmsFragment();
        }
    }

    /**
     * Call this before the first fragment is created. The listener is passed only into
     * UnprocessedSmsFragment's constructor, so a later call doesn't reach an existing instance.
     */
    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {  // tab title cho fragment đầu tiên
            return "Xử lý tin";
        } else if (position == 1) {  // tab title cho fragment thứ 2
            return "Tin Đã Xử Lý";
        } else {  // tab title cho fragment thứ 3
            return "Tin Trống";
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
