package welmelio.ads.sky.livewallpaper;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import app.model.ValuesRecord;
import app.sms.DbSupport;

/**
 * Clears the processed state so the raw "value" is used again, marks the row as restored, and
 * writes it back. notifyDataSetChanged redraws the current rows, then the broadcast reloads from the database.
 */
class RestoreConfirmListener implements DialogInterface.OnClickListener {
	final ValuesRecord item;
	final MenuItemClickListener menu;
	
	RestoreConfirmListener(MenuItemClickListener menu, ValuesRecord item) {
		this.item = item;
		this.menu = menu;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int j) {
		Log.d("tuDongXuLy","object: "+item.toJson());
		item.putBoolean("processed", false);
		item.putBoolean("daPhucHoi", true);
		item.putString("data_processed", "");
		item.putString("is_tintrong", null);
		item.remove("checked");
		item.remove("show");
		DbSupport.updateMessage(menu.activity, item);
		
		menu.activity.smsAdapter.notifyDataSetChanged();
		
		menu.activity.sendBroadcast(new Intent("reload_sms"));
	}
}
