package welmelio.ads.sky.livewallpaper;

import android.content.DialogInterface;
import android.content.Intent;

import app.lottery.PendingSmsCache;
import app.model.ValuesRecord;
import app.sms.DbSupport;

/**
 * Deletes one row with the same soft-delete as deleteSelected. The row is also removed from the
 * adapter by position at once, before the reload broadcast.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ValuesRecord item;
	final MenuItemClickListener menu;
	
	DeleteConfirmListener(MenuItemClickListener menu, ValuesRecord item) {
		this.item = item;
		this.menu = menu;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int j) {
		item.putBoolean("enable", false);
		item.remove("checked");
		item.remove("show");
		PendingSmsCache.getInstance(menu.activity).remove(item.getStringOrDefault("id", ""));
		DbSupport.updateMessage(menu.activity, item);
		menu.activity.smsAdapter.removeItem(menu.position);
		
		menu.activity.sendBroadcast(new Intent("reload_sms"));

	}
}
