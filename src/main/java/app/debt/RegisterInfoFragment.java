/*
 * Shows the device IMEI, the usage expiry and the version, with buttons for support contact
 * channels. The user can also copy the device details or refresh the expiry from the server. Each
 * contact button is hidden when its string resource is empty. The refresh sends a request with
 * code 1. onServerResponse then reports the enabled state and rewrites the expiry text, while
 * onError closes the progress and shows the error.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.startup.lotovip.R;

import app.task.RequestTask;

import app.lottery.SettingsUtils;

public class RegisterInfoFragment extends PickerFragment {

    @SuppressLint("ValidFragment")
    public RegisterInfoFragment() {

    }

    /**
     * Runs when a request fails: closes the progress shown by the refresh button and shows the
     * error text.
     */
    @Override
    public void onError(int errorCode, String error) {
        super.onError(errorCode, error);
        dismissProgress();
        showToast(error);
    }

    View copyImeiButton, updateExpiryButton;
    TextView versionView, imeiView, expiryView;
    View  facebookButton, telegramButton, phoneButton;
    TextView zaloButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated anew on every call with no cached check, so all the setup below
        // runs each time.
        rootView = inflater.inflate(R.layout.fragment_dangky, container, false);
        copyImeiButton = rootView.findViewById(R.id.btnCoppyImei);
        updateExpiryButton = rootView.findViewById(R.id.btnUpdateHsd);
        versionView = rootView.findViewById(R.id.tvVersion);
        imeiView = rootView.findViewById(R.id.tvImei);
        expiryView = rootView.findViewById(R.id.tvHsd);

        facebookButton = rootView.findViewById(R.id.btnFacebok);
        zaloButton = rootView.findViewById(R.id.btnZalo);
        telegramButton = rootView.findViewById(R.id.btnTele);
        phoneButton = rootView.findViewById(R.id.btnSdt);

        final String phone = getString(R.string.sodienthoai);
        final String zalo = getString(R.string.zalo);
        final String zaloTitle = getString(R.string.title_zalo);
        final String facebook = getString(R.string.facebook);
        final String telegram = getString(R.string.telegram);

        // An empty resource hides its button, so any contact channel can be left out through
        // resources alone.
        if (phone.isEmpty())
            phoneButton.setVisibility(View.GONE);
        if (zalo.isEmpty())
            zaloButton.setVisibility(View.GONE);
        if (facebook.isEmpty())
            facebookButton.setVisibility(View.GONE);
        if (telegram.isEmpty())
            telegramButton.setVisibility(View.GONE);
        // A non-empty zalo title turns the Zalo button into a disabled label showing that title.
        // The click listener is still set, but Android does not deliver clicks to a disabled view.
        if (!zaloTitle.isEmpty()) {
            zaloButton.setEnabled(false);
            zaloButton.setText(zaloTitle);
        }

        copyImeiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copied text holds the version, the madaily string and the IMEI as shown on
                // screen, one item per line.
                final String subject = "- Phiên bản: 1.8.3 [18102024]"
                        + " (" + getString(R.string.madaily) + ")"
                        + "\n- Imei: " + SettingsUtils.getImeiDisplay(getActivity());
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Coppy Imei", subject);
                clipboard.setPrimaryClip(clip);
                showToast("Đã lưu Imei vào bộ nhớ tạm");
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the Facebook app's messaging link first. If no app handles it,
                // startActivity throws and the web profile page is opened instead.
                try {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://messaging/" + facebook));
                    startActivity(facebookIntent);
                } catch (Exception e) {
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/profile.php?id=" + facebook));
                    startActivity(facebookIntent);
                }
            }
        });
        telegramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent telegramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/" + telegram));
                    // setPackage limits the link to the Telegram app, so if that app is absent,
                    // startActivity throws and the toast is shown.
                    telegramIntent.setPackage("org.telegram.messenger");
                    startActivity(telegramIntent);
                } catch (Exception e) {
                    showToast("Máy của bạn không hỗ trợ tính năng này");
                }
            }
        });
        zaloButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent zaloIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://zalo.me/" + zalo));
                    // Same pattern as Telegram: only the Zalo app may open the link, otherwise the
                    // toast appears.
                    zaloIntent.setPackage("com.zing.zalo");
                    startActivity(zaloIntent);
                } catch (Exception e) {
                    showToast("Máy của bạn không hỗ trợ tính năng này");
                }
            }
        });
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only fills the dialer with the number; the user still places the
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("Máy của bạn không hỗ trợ tính năng này");
                }
            }
        });

        updateExpiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingMessage("Đang cập nhật lại thông tin sử dụng...");
                // Request code 1 matches the check in onServerResponse.
                RequestTask requestTask = new RequestTask(getRequestContext(), 1, getActivity());
                requestTask.addParam("type", "update");
                requestTask.execute();
            }
        });

        imeiView.setText(SettingsUtils.getImeiDisplay(getActivity()));
        expiryView.setText(SettingsUtils.getExpiryDate(getActivity()));
        versionView.setText("Phiên bản 1.8.3 [18102024]");
        return rootView;
    }

    @Override
    public void onServerResponse(int requestCode, Object result, String info) {
        super.onServerResponse(requestCode, result, info);
        dismissProgress();
        if (requestCode == 1) {
            // getEnabled is read after the request completes. A value of 0 or 1 gets a status
            // toast, any other value shows none, and the expiry text is refreshed in every case.
            int enable = SettingsUtils.getEnabled(getContext());
            switch (enable) {
                case 0:
                    showToast("Trạng thái: Hết hạn sử dụng");
                    break;
                case 1:
                    showToast("Trạng thái: Đang hoạt động");
                    break;
            }
            expiryView.setText(SettingsUtils.getExpiryDate(getActivity()));
        }
    }
}
