package welmelio.ads.sky.livewallpaper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import app.model.ValuesRecord;

/**
 * Handles the row popup for the position captured when the popup opened. The switch uses item
 * order, which showItemMenu sets to the entry index.
 */
class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	final int position;
	final AlertDialog.Builder dialog;
	final ListSmsActivity activity;

	MenuItemClickListener(ListSmsActivity activity, final int position, final AlertDialog.Builder dialog) {
		this.position = position;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(final MenuItem item) {
		final ValuesRecord sms = activity.smsAdapter.getItem(position);
		switch (item.getOrder()) {
			case 0: {

				Intent i = new Intent(activity, XuLyActivity.class);
				i.putExtra("data", sms);
				// Request code 1. ListSmsActivity reloads in onActivityResult when this screen
				// returns.
				activity.startActivityForResult(i, 1);
				break;
			}
			case 1: {  // xoá tin

				dialog.setTitle("Xác nhận");
				dialog.setMessage("Bạn có chắc chắn muốn xóa tin nhắn này?");
				dialog.setNegativeButton("Đồng ý", new DeleteConfirmListener(this, sms));

				dialog.setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int j) { }
				});
				dialog.show();


				break;
			}
			case 2: { //coppy sms
				// Once a record is marked processed, the processed text is copied instead of the
				// raw "value".
				String content = sms.getString("value");
				if (sms.getBooleanOrDefault("processed", false) == true) {
					content = sms.getString("sms_processed");
				}
				ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Coppy sms", content);
				clipboard.setPrimaryClip(clip);
				break;
			}
			case 3: { //khoi phuc lai sms goc
				dialog.setTitle("Xác nhận");
				dialog.setMessage("Bạn có chắc chắn muốn phục hồi lại tin nhắn gốc không?");
				dialog.setNegativeButton("Đồng ý", new RestoreConfirmListener(this, sms));

				dialog.setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int j) {
						
					}
				});
				dialog.show();
				break;
			}
		}
		return true;
	}
}
