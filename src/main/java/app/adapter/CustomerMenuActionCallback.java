/*
 * Carries out an edit-popup choice for one customer row, reaching the adapter and record through
 * the click listener that created it. EDIT starts ThemLienHeActivity with the record as the "data"
 * extra, and DELETE hands the record to the adapter's deleteListener.
 */
package app.adapter;

import android.content.Intent;

import welmelio.ads.sky.livewallpaper.ThemLienHeActivity;

import listener.ActionListener;

class CustomerMenuActionCallback implements ActionListener {
    final CustomerItemClickListener itemClickListener;
    CustomerMenuActionCallback(CustomerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }
    @Override
    public void onAction(String  key) {

        switch (key){
            case "EDIT":
                Intent intent = new Intent(itemClickListener.adapter.activity, ThemLienHeActivity.class);
                intent.putExtra("data", itemClickListener.item);
                itemClickListener.adapter.activity.startActivity(intent);
                break;
            case "DELETE":
                // deleteListener must have been set through setDeleteListener before a DELETE
                // choice arrives.
                itemClickListener.adapter.deleteListener.onDelete(itemClickListener.item);
                break;
        }
    }
}
