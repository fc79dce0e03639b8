/*
 * Handles a tap on a customer row. In the adapter's action mode it opens the edit popup anchored
 * at the row's menu button and hands the choice to CustomerMenuActionCallback. Otherwise it passes
 * the row's record to the adapter's itemListener when one is set.
 */
package app.adapter;

import android.view.View;

import app.lottery.PopupMenus;
import app.model.ValuesRecord;

class CustomerItemClickListener implements View.OnClickListener {
    final CustomerAdapter.CustomerViewHolder holder;
    final ValuesRecord item;

    final CustomerAdapter adapter;

    CustomerItemClickListener(CustomerAdapter adapter, CustomerAdapter.CustomerViewHolder holder, ValuesRecord item) {
        this.holder = holder;
        this.item = item;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if(adapter.actionMode){
            PopupMenus.getInstance(adapter.activity)
                    .showKeysMenu(holder.menuButton,
                            PopupMenus.editOptions(), new CustomerMenuActionCallback(this));
        }else {

            if(adapter.itemListener!=null)
                adapter.itemListener.onSelected(item);
        }
    }
}
