/*
 * Hosts several tabs, each with its own fragment back stack, all shown in one container view.
 * Stacks are created in onCreate from the tab ids given to the constructor, so showFragment must
 * come after onCreate. Back presses go to handleBack for the current tab, which lets the top
 * fragment consume them, pops to the previous fragment, or on the last fragment asks for a second
 * press before finishing.
 */
package tabs;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Stack;

import log.AppLogger;

public class TabbedActivity extends BaseActivity {
    /**
     * Keys are exactly the constructor's tabIds, and any other id yields no stack.
     */
    protected HashMap<String, Stack<Fragment>> fragmentStacks;
    protected int containerId;
    String[] tabIds;

    protected String currentTabId;
    protected BaseFragment currentFragment = null;
    private String TAG = TabbedActivity.class.getSimpleName();
    protected String packageName = null;
    public String exitMessage;


    public TabbedActivity(String[] tabIds, int containerId, String exitMessage) {
        this.tabIds = tabIds;
        this.containerId = containerId;
        this.exitMessage = exitMessage;
    }

    /**
     * With addToStack false the fragment is shown but not recorded, so back handling still follows
     * the stack. A null tabId keeps currentTabId unchanged, but the fragment's tabId becomes null.
     * The fragment must be a BaseFragment.
     */
    public void showFragment(String tabId, Fragment fragment, boolean addToStack, String tag) {
        if (addToStack) {
            fragmentStacks.get(tabId).push(fragment);
        }
        if (tabId != null) {
            currentTabId = tabId;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, fragment, tag);
        fragmentTransaction.commit();

        currentFragment = (BaseFragment) fragment;
        currentFragment.tabId = tabId;
    }

    public void handleBack(String tabId) {
        if (tabId == null) {
            AppLogger.log(TAG + " -backFragment: TabId==null");
            this.finish();
        } else {
            Stack<Fragment> fragmentStack = fragmentStacks.get(tabId);
            Fragment currentFragment = fragmentStack.size() != 0 ? fragmentStack.lastElement() : null;
            // This checks the stack top, not the currentFragment field, which this local shadows.
            if (fragmentStack.size() == 0 || !((BaseFragment) currentFragment).handlesBackPress()) {
                // Two or more entries pop back; zero or one goes to the exit path.
                if (fragmentStack.size() != 1 && fragmentStack.size() != 0) {
                    popFragment();
                } else {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    // lastBackPressTime starts at 0, so the first press shows the toast. A second
                    // press within 5000 ms finishes, while one 6 s later shows the toast again. A
                    // null exitMessage finishes at once.
                    if (currentTime - lastBackPressTime > 5000 && exitMessage != null) {
                        Toast.makeText(getBaseContext(), exitMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        this.finish();
                    }
                    lastBackPressTime = currentTime;
                }
            }
        }
    }


    private long lastBackPressTime = 0;
    public void popFragment() {
        // Example: a stack of three gives index 1, which is displayed while the top (index 2) is
        // popped.
        int fragmentPosition = fragmentStacks.get(currentTabId).size() - 2;

        if (fragmentPosition < 0) {
            return;
        }
        Fragment fragment = fragmentStacks.get(currentTabId).elementAt(fragmentPosition);
        currentFragment = (BaseFragment) fragment;
        fragmentStacks.get(currentTabId).pop();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(containerId, fragment);
        fragmentTransaction.commit();
    }


    @Override
    public void onError(int method, String response) {
        super.onError(method, response);

    }

    @Override
    public void onList(int method, ArrayList<?> response, String res) {
        super.onList(method, response, res);

    }

    @Override
    public void onServerResponse(int method, Object response, String res) {
        super.onServerResponse(method, response, res);

    }

    @Override
    public void onBackPressed() {
        // Before any showFragment with a tab id, currentTabId is null and the activity finishes.
        handleBack(currentTabId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentStacks = new HashMap<>();
        for (String tabId: tabIds) {
            fragmentStacks.put(tabId, new Stack<>());
        }

        // A subclass may preset packageName before onCreate; otherwise the app's own package is
        // used.
        if (packageName == null) {
            packageName = getPackageName();
        }
    }
}
