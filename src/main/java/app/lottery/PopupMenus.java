/*
 * Shows popup menus anchored to views of the bound activity and reports the picked entry through a
 * callback. Static builders supply the code-to-label records some of these menus display. Every
 * menu adds its items with the list index as both id and order, and the click handler maps
 * item.getOrder() back to that index, so the list or key order passed in must stay the same while
 * the menu is open. The shared instance from getInstance holds the activity all menus are created
 * with.
 */
package app.lottery;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import java.util.ArrayList;

import listener.ActionListener;
import app.ui.ContactCallback;
import app.model.ValuesRecord;

public class PopupMenus {
	/**
	 * Context for every PopupMenu; getInstance replaces it on each call.
	 */
	Activity activity;
	static PopupMenus instance;
	
	public PopupMenus(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Maps each dialling code to the country label that is displayed; the key menus report the
	 * key, not the label.
	 */
	public static ValuesRecord countryCodes() {
		ValuesRecord dataCodePhone = new ValuesRecord();
		dataCodePhone.putString("+84", "Việt Nam");
		dataCodePhone.putString("+81", "Nhật Bản");
		dataCodePhone.putString("+86", "Trung Quốc");
		dataCodePhone.putString("+852", "Hồng Kông");
		dataCodePhone.putString("+886", "Đài Loan");
		dataCodePhone.putString("+82", "Nam Triều Tiên");
		dataCodePhone.putString("+850", "Bắc Triều Tiên");
		return dataCodePhone;
	}

	/**
	 * Keys are the codes a listener receives; the values are only the labels shown.
	 */
	public static ValuesRecord bulkSmsOptions() {
		ValuesRecord list = new ValuesRecord();
		list.putString("COPPY", "Sao chép tất cả tin nhắn");
		list.putString("SEND_ALL", "Gửi tất cả tin nhắn");
		return list;
	}
	
	public static ValuesRecord contactOptions() {
		ValuesRecord list = new ValuesRecord();
		list.putString("ADD", "Lưu khách hàng");
		list.putString("UPDATE_CONTACT", "Cập nhật liên hệ");
		list.putString("DELETE", "Xóa");
		return list;
	}
	
	public static ValuesRecord editOptions() {
		ValuesRecord dataUpdate = new ValuesRecord();
		dataUpdate.putString("DELETE", "Xóa");
		dataUpdate.putString("EDIT", "Sửa");
		return dataUpdate;
	}
	
	/**
	 * One instance, bound to the activity of the latest call.
	 */
	public static PopupMenus getInstance(Activity activity) {
		if (instance == null) {
			instance = new PopupMenus(activity);
		}
		instance.activity = activity;
		return instance;
	}
	
	/**
	 * When defaultText is not empty, the default entry, with an empty id, is inserted at index 0
	 * of the caller's own list. The list therefore grows by one on each call, and every later
	 * index shifts by one.
	 */
	public void showContactMenu(View view, final ArrayList<ValuesRecord> list, String defaultText, final ContactCallback callback) {
		PopupMenu popup = new PopupMenu(activity, view);
		ValuesRecord defaultItem = new ValuesRecord();
		defaultItem.putString("name", defaultText);
		defaultItem.putString("id", "");
		if (!defaultText.isEmpty()) {
			list.add(0, defaultItem);
		}
		
		for (int i = 0; i < list.size(); i++) {
			popup.getMenu().add(1, i, i, list.get(i).getString("name"));
		}
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The order was set to the list index, so this returns the record behind the
				// tapped label, including the default entry.
				callback.onSelected(list.get(item.getOrder()));
				return false;
			}
		});
		popup.show();
	}
	
	/**
	 * Unlike showContactMenu, the default entry is always inserted, even for empty text.
	 */
	public void showMenuWithAll(View view, final ArrayList<ValuesRecord> list, String defaultText, final ContactCallback callback) {
		PopupMenu popup = new PopupMenu(activity, view);
		ValuesRecord defaultItem = new ValuesRecord();
		defaultItem.putString("name", defaultText);
		defaultItem.putString("id", "");
		list.add(0, defaultItem);
		for (int i = 0; i < list.size(); i++) {
			popup.getMenu().add(1, i, i, list.get(i).getString("name"));
		}
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				callback.onSelected(list.get(item.getOrder()));
				return false;
			}
		});
		popup.show();
	}
	
	public void showMenuWithAllDefault(View view, final ArrayList<ValuesRecord> list, final ContactCallback callback) {
		final String defaultText = "Tất Cả";
		showMenuWithAll(view, list, defaultText, callback);
	}
	
	/**
	 * Labels come from the record's values in the order of data.keys(), and the tapped entry's
	 * key, not its label, goes to the listener.
	 */
	public void showKeysMenu(View view, final ValuesRecord data, final ActionListener listener) {
		PopupMenu popup = new PopupMenu(activity, view);
		final ArrayList<String> keys  = data.keys();
		for (int i = 0; i < keys.size(); i++) {
			popup.getMenu().add(1, i, i, data.getString(keys.get(i)));
		}
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String selectedKey = keys.get(item.getOrder());
				// A null key in the list is passed on as an empty string.
				selectedKey = (selectedKey == null) ? "" : selectedKey;
				listener.onAction(selectedKey);
				return false;
			}
		});
		popup.show();
	}
	
	/**
	 * The caller's keys list decides which entries appear and in what order, so keys missing from
	 * it are not shown. After the listener runs, the TextView shows the chosen label, or empty
	 * text if data has no such key.
	 */
	public void showListMenu(final TextView textView, final ValuesRecord data, final ArrayList<String> keys, final ActionListener listener) {
		PopupMenu popup = new PopupMenu(activity, textView);
		for (int i = 0; i < keys.size(); i++) {
			popup.getMenu().add(1, i, i, data.getString(keys.get(i)));
		}
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String selectedKey = keys.get(item.getOrder());
				selectedKey = (selectedKey == null) ? "" : selectedKey;
				listener.onAction(selectedKey);
				textView.setText(data.getStringOrDefault(selectedKey, ""));
				return false;
			}
		});
		popup.show();
	}
	
	/**
	 * Works like showKeysMenu, but after the listener runs the TextView is set to the chosen
	 * label.
	 */
	public void showTextMenu(final TextView textView, final ValuesRecord data, final ActionListener listener) {
			PopupMenu popup = new PopupMenu(activity, textView);
			final ArrayList<String> keys = data.keys();
			for (int i = 0; i < keys.size(); i++) {
				popup.getMenu().add(1, i, i, data.getString(keys.get(i)));
			}
			
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					String selectedKey = keys.get(item.getOrder());
					selectedKey = (selectedKey == null) ? "" : selectedKey;
					listener.onAction(selectedKey);
					textView.setText(data.getString(selectedKey));
					return false;
				}
			});
		popup.show();
	}
}
