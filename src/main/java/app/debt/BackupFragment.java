package app.debt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.startup.lotovip.R;

import app.api.ApiRequest;
import app.lottery.ReceiverUtils;
import app.task.RequestTask;
import app.ui.ConfirmDialog;
import app.ui.ConfirmListener;

/**
 * Backs the customers and debt closings up to the server (request 2) and restores them (request
 * 3; the restore replaces the local data and reloads each customer's SMS from the phone).
 */
public class BackupFragment extends PickerFragment {
    TextView statusText;

    @SuppressLint("ValidFragment")
    public BackupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_saoluu, container, false);
        statusText = rootView.findViewById(R.id.tvStatus);
        rootView.findViewById(R.id.btnSaoLuu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingMessage("Đang sao lưu dữ liệu...");
                ApiRequest requestTask = new RequestTask(getRequestContext(), 2, getHostActivity());
                requestTask.execute();
            }
        });
        rootView.findViewById(R.id.btnPhucHoi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog.show(getHostActivity(), "Phục hồi", "Đóng", "Phục hồi dữ liệu", "Dữ liệu hiện tại sẽ được thay bằng bản sao lưu trên máy chủ. Bạn có muốn tiếp tục?", new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showLoadingMessage("Đang phục hồi dữ liệu...");
                        ApiRequest requestTask = new RequestTask(getRequestContext(), 3, getHostActivity());
                        requestTask.execute();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });
        ReceiverUtils.registerReceiver(getHostActivity(), restoreReceiver, "phuchoi_sms");
        return rootView;
    }

    /** DbSupport.restoreSms reports each customer it restores. */
    BroadcastReceiver restoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            statusText.setText("Đã phục hồi: " + intent.getStringExtra("name"));
        }
    };

    @Override
    public void onServerResponse(int code, Object data, String message) {
        super.onServerResponse(code, data, message);
        dismissProgress();
        statusText.setText(code == 2 ? "Sao lưu dữ liệu thành công" : "Phục hồi dữ liệu thành công");
    }

    @Override
    public void onError(int code, String error) {
        super.onError(code, error);
        dismissProgress();
        statusText.setText(error);
    }

    @Override
    public void onDestroyView() {
        ReceiverUtils.unregisterReceiver(getHostActivity(), restoreReceiver);
        super.onDestroyView();
    }
}
