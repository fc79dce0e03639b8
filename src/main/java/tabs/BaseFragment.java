/*
 * Base class for tab fragments hosted by a BaseActivity. onCreate stores the host activity, and
 * onActivityCreated then runs the initViews and loadData hooks in that order. The fragment owns at
 * most one progress dialog, which the showLoading methods replace and dismissProgress removes. The
 * FragmentCallback methods do nothing here, and TabbedActivity sets tabId and calls
 * handlesBackPress.
 */
package tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import callbacks.FragmentCallback;
import request.RequestCallback;

public class BaseFragment extends Fragment implements FragmentCallback {
    protected String simpleName = null;
    private String tag = null;

    /**
     * Both simpleName and tag take the runtime subclass's simple name, not "BaseFragment".
     */
    public BaseFragment() {
        this.simpleName = this.getClass().getSimpleName();
        this.tag = simpleName;
    }

    public String tabId;
    public ProgressDialog progressDialog;
    /**
     * Hook run before loadData, so subclasses can bind views before any data arrives.
     */
    protected void initViews() {

    }

    protected void loadData() {

    }

    public BaseActivity tabActivity;

    /**
     * TabbedActivity asks the top fragment of the current tab's stack; returning true makes the
     * activity ignore that back press entirely.
     */
    public boolean handlesBackPress() {
        return false;
    }

    /**
     * Clearing the field afterwards makes the next showLoading build a fresh dialog instead of
     * reusing a dismissed one.
     */
    public void dismissProgress() {
        if (progressDialog == null) return;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
    /**
     * Any earlier dialog is dismissed first, so only one is tracked. Nothing is shown when the
     * fragment is detached or its activity is finishing.
     */
    public void showLoading() {
        dismissProgress();
        Activity a = getActivity();
        if (a == null) return;
        if (a.isFinishing()) return;
        progressDialog = new ProgressDialog(a);
        progressDialog.setMessage("Loading");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void showLoadingMessage(String message) {
        dismissProgress();
        Activity a = getActivity();
        if (a == null) return;
        if (a.isFinishing()) return;
        progressDialog = new ProgressDialog(a);
        // Concatenating with an empty string turns a null message into the text "null" rather than
        // passing null.
        progressDialog.setMessage(message + "");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

    }



    @Override
    public void onError(int method, String response) {

    }

    @Override
    public void onList(int method, ArrayList<?> response, String res) {
    }

    @Override
    public void onServerResponse(int method, Object response, String res) {

    }

    protected RequestCallback getRequestCallback() {
        // tabActivity must already be set by onCreate, or this throws.
        return tabActivity.requestCallback;
    }

    public BaseActivity getTabActivity() {
        return this.tabActivity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the hosting activity to be a BaseActivity.
        tabActivity = (BaseActivity) getActivity();
    }

    /**
     * Returns the application context of the host activity.
     */
    @Override
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }
}
