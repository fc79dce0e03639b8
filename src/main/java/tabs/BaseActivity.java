package tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import callbacks.FragmentCallback;
import request.RequestCallback;

/**
 * Base of the app's activities: one progress dialog, messages, and the callback that hands server
 * results to onServerResponse / onError.
 */
public class BaseActivity extends AppCompatActivity implements FragmentCallback {
    protected ProgressDialog progressDialog;
    public static boolean running;

    public RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onResponse(int requestType, Object result, String message) {
            onServerResponse(requestType, result, message);
        }

        @Override
        public void onError(int requestType, String error) {
            BaseActivity.this.onError(requestType, error);
        }
    };

    public void showProgress(String message) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void showProgress(Activity activity, String message) {
        hideProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void showLoading() {
        showProgress(this, "Loading");
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Đóng", null).show();
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showError() {
        showToast("Gửi tin nhắn không thành công. Vui lòng gửi lại!");
    }

    public void setSubtitle(String subtitle) {
        getSupportActionBar().setSubtitle(subtitle);
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void notifyChange(String action) {
        sendBroadcast(new Intent(action));
    }

    public void setRunning(Context context, boolean running) {
        BaseActivity.running = running;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void onServerResponse(int method, Object response, String res) {
    }

    @Override
    public void onError(int method, String response) {
    }

    @Override
    public void onList(int method, ArrayList<?> response, String res) {
    }
}
