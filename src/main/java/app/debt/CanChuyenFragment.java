/*
 * Shows five buttons that each open a different CanChuyen activity, but only after confirmTransfer
 * has checked LotteryUtils for a pending warning. Every button passes confirmTransfer a listener
 * whose onCancel starts its activity and whose onConfirm is empty. That makes onCancel the "go
 * ahead" signal on both paths: when there is no warning, and when the user takes the dialog's
 * cancel side. When a warning exists and the user confirms, the host MainActivity switches to its
 * home page and no activity starts.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.lottery.LotteryUtils;
import app.ui.ConfirmDialog;
import app.ui.ConfirmListener;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.MainActivity;
import welmelio.ads.sky.livewallpaper.canchuyen.CanChuyen100SoActivity;
import welmelio.ads.sky.livewallpaper.canchuyen.CanChuyenKhucMaxActivity;
import welmelio.ads.sky.livewallpaper.canchuyen.CanChuyenKhucPhanTramActivity;
import welmelio.ads.sky.livewallpaper.canchuyen.CanChuyenMaxActivity;
import welmelio.ads.sky.livewallpaper.canchuyen.CanChuyenPhanTramActivity;

public class CanChuyenFragment extends PickerFragment {
    /**
     * Assigned in onCreateView; each view gets one click handler, and the handlers differ only in
     * the activity class they start.
     */
    View maxButton, phanTramButton, hundredButton, maxHoldButton, phanTramHoldButton;

    @SuppressLint("ValidFragment")
    public CanChuyenFragment() {
    }

    /**
     * Gates a transfer on the pending warning. An empty warning skips the dialog and calls
     * listener.onCancel at once, which the callers here treat as permission to proceed. A
     * non-empty warning is shown in a ConfirmDialog with the given labels and title. This method
     * never invokes the caller's onConfirm.
     */
    public void confirmTransfer(ConfirmListener listener) {
        String warning = LotteryUtils.getPendingWarning(getActivity());
        if (warning.isEmpty()) {
            listener.onCancel();
            return;
        }
        // The confirm branch casts getActivity() to MainActivity and calls clickTrangChu, so this
        // fragment must be hosted by MainActivity or that branch throws ClassCastException. The
        // cancel branch forwards to the caller's listener.
        ConfirmDialog.show(getActivity(), "Vào xử lý tin nhắn", "Vẫn Thực hiện cân chuyển", "Cảnh báo", warning, new ConfirmListener() {
            @Override
            public void onConfirm() {
                ((MainActivity) getActivity()).clickTrangChu();
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_canchuyen, container, false);
        maxButton = rootView.findViewById(R.id.btnCanChuyenMax);
        phanTramButton = rootView.findViewById(R.id.btnCanChuyenPhanTram);
        hundredButton = rootView.findViewById(R.id.btnCanChuyen100So);
        maxHoldButton = rootView.findViewById(R.id.btnCanChuyenGiuLaiMax);
        phanTramHoldButton = rootView.findViewById(R.id.btnCanChuyenGiuLaiPhanTram);
        // Example trace: with no pending warning, a tap reaches onCancel below straight away and
        // CanChuyenMaxActivity opens. With a warning, that activity opens only if the dialog is
        // cancelled.
        maxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmTransfer(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        startActivity(new Intent(getActivity(), CanChuyenMaxActivity.class));
                    }
                });
            }
        });
        phanTramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmTransfer(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        startActivity(new Intent(getActivity(), CanChuyenPhanTramActivity.class));
                    }
                });
            }
        });
        hundredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmTransfer(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        startActivity(new Intent(getActivity(), CanChuyen100SoActivity.class));
                    }
                });
            }
        });
        maxHoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmTransfer(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        startActivity(new Intent(getActivity(), CanChuyenKhucMaxActivity.class));
                    }
                });
            }
        });
        phanTramHoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmTransfer(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        startActivity(new Intent(getActivity(), CanChuyenKhucPhanTramActivity.class));
                    }
                });
            }
        });
        return rootView;
    }
}
