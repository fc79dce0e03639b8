/*
 * Builds a per-number transfer table for today's records and lets the user send the result to a
 * chosen contact. loadData drives everything: resetData reloads today's type-1 and type-2 messages
 * and clears all per-type records, collectPreviousResults sums what the type-2 messages already
 * passed on, and the type-1 messages are summed per bet type. It then fills the summary views,
 * renders rows only for the type picked in showTypeMenu, and turns that type's transfer amounts
 * into the message list that showRecipientDialog hands to SendSmsCanChuyenActivity. A successful
 * send reloads the data through onActivityResult and recomputes.
 */
package welmelio.ads.sky.livewallpaper.canchuyen;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.startup.lotovip.R;

import java.util.ArrayList;

import tabs.BaseActivity;
import constants.AppConstants;
import app.json.JsonListParser;
import app.lottery.LotteryUtils;
import app.lottery.PercentHelper;
import app.lottery.PopupMenus;
import app.lottery.SettingsUtils;
import app.lottery.SmsLoader;
import app.model.ValuesRecord;
import request.RequestCallback;
import app.sms.DbSupport;
import app.ui.ContactCallback;
import app.ui.RadioButtonFactory;

import org.json.JSONArray;
import org.json.JSONException;

public class CanChuyen100SoActivity extends BaseActivity {
	/**
	 * Summary views, one per bet type: key count, largest and smallest total, and whether there
	 * are enough keys to balance.
	 */
	TextView tongNhanVeDe,tongNhanVeLo,tongNhanVeLoDau,
			tongNhanVeBaCang,tongNhanVeDauDb,tongNhanVeDauNhat,tongNhanVeDitNhat;
	TextView tvTitle,btnType;
	TextView soNhoNhatDe,soNhoNhatLo,soNhoNhatLoDau,soNhoNhatBaCang,
			soNhoNhatDauDb,soNhoNhatDauNhat,soNhoNhatDitNhat;
	TextView soLonNhatDe,soLonNhatLo,soLonNhatLoDau,soLonNhatBaCang,
			soLonNhatDauDb,soLonNhatDauNhat,soLonNhatDitNhat;
	TextView ketQuaDe,ketQuaLo,ketQuaLoDau,ketQuaBaCang,ketQuaDauDb,ketQuaDauNhat,ketQuaDitNhat;
	LinearLayout detailLayout;
	View menuButton,calcButton;
	View noDataView;
	/**
	 * Today's type-1 messages, reloaded by each resetData call; loadData sums their parsed data
	 * into per-type totals.
	 */
	ArrayList<ValuesRecord> messagesType1;
	/**
	 * Read only by collectPreviousResults, which must run after resetData has filled it.
	 */
	ArrayList<ValuesRecord> messagesType2; // da chuyen
	ValuesRecord dateRecord = new ValuesRecord();
	/**
	 * Already-transferred amounts per number, one record per bet type, summed from the type-2
	 * messages by collectPreviousResults.
	 */
	ValuesRecord duoiDeDaChuyen = new ValuesRecord();
	ValuesRecord dauDbDaChuyen = new ValuesRecord();
	ValuesRecord loDaChuyen = new ValuesRecord();
	ValuesRecord loDauDaChuyen = new ValuesRecord();
	ValuesRecord baCangDaChuyen = new ValuesRecord();
	ValuesRecord dauNhatDaChuyen = new ValuesRecord();
	ValuesRecord duoiNhatDaChuyen = new ValuesRecord();

	/**
	 * Amounts to transfer now, per number. Only the record of the selected type is filled, by
	 * addRowsN or addRowsD, so the others stay empty after resetData.
	 */
	ValuesRecord duoiDeChuyen = new ValuesRecord();
	ValuesRecord dauDbChuyen = new ValuesRecord();
	ValuesRecord loChuyen = new ValuesRecord();
	ValuesRecord loDauChuyen = new ValuesRecord();
	ValuesRecord baCangChuyen = new ValuesRecord();
	ValuesRecord dauNhatChuyen = new ValuesRecord();
	ValuesRecord duoiNhatChuyen = new ValuesRecord();

	/**
	 * Messages built from the transfer records; passed whole in the intent when a recipient is
	 * confirmed.
	 */
	ArrayList<String> dataList=new ArrayList<>();
	/**
	 * Bet type code shown in the detail table; the values match the ids offered by showTypeMenu
	 * and the cases in loadData's final switch.
	 */
	int selectedType;
	/**
	 * Id of the contact that was last sent to, given to SmsLoader.reload once the send screen
	 * returns.
	 */
	String currentId;

	public CanChuyen100SoActivity() {
		// Type 2 is the default, which matches the "Đề" label set on btnType in onCreate.
		selectedType = 2;
		currentId="";
	}

	@Override
	public void showProgress(String msg) {
		try {
			// One dialog is created lazily and reused for every later call; any exception from
			// showing it is swallowed.
			if (progressDialog == null){
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setMessage(msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates one detail row showing index+1, the number, its total, the transfer, the kept part
	 * and the already-transferred part, all through formatAmount.
	 */
	public View buildRowN(String so,double tong, double chuyen, double daChuyen,int index){
		// A negative transfer is shown as zero, and the kept value below is computed from that
		// clamped value.
		if(chuyen < 0){
			chuyen = 0;
		}
		View rowView = LayoutInflater.from(this)
				.inflate(R.layout.item_canchuyen, null, false);
		TextView tvSo = (TextView) rowView.findViewById(R.id.tvSo);
		TextView tvTong = (TextView) rowView.findViewById(R.id.tvTong);
		TextView tvChuyen = (TextView) rowView.findViewById(R.id.tvChuyen);
		TextView tvGiu = (TextView) rowView.findViewById(R.id.tvGiu);
		TextView tvDaChuyen = (TextView) rowView.findViewById(R.id.tvDaChuyen);
		TextView tvStt = (TextView) rowView.findViewById(R.id.tvStt);
		tvStt.setText(""+(index+1));
		tvSo.setText(so);
		tvTong.setText(
		SettingsUtils.formatAmount(tong));
		
		tvChuyen.setText(
		SettingsUtils.formatAmount(chuyen));
		
		// Kept equals total minus transfer minus already transferred; with total 300, transfer 150
		// and 100 already passed on, 50 is shown.
		tvGiu.setText(
		SettingsUtils.formatAmount(
		(tong - (chuyen+daChuyen)))
		);
		
        tvDaChuyen.setText(
	    SettingsUtils.formatAmount(daChuyen));
		
		return rowView;
	}
	/**
	 * Appends one row per key, in listKey order, and records each key's transfer amount in
	 * transfers. That record is what the summary sent to recipients is built from. With limit
	 * 200, a total of 500 and 100 already passed on, the transfer is 500 - (200 + 100) = 200.
	 */
	public void addRowsN(
			ArrayList<String> listKey,
			ValuesRecord totals,
			ValuesRecord dataDaChuyen,//data da chuyen
			ValuesRecord transfers,
			int limit){
        try {
            // Shows the empty view when the selected type has no keys; loadData may change this
            // again after building the message list.
            if(listKey.size()==0){
                noDataView.setVisibility(View.VISIBLE);
            }else{
                noDataView.setVisibility(View.GONE);
            }
            int i =0;
            while (i<listKey.size()){
                String so = listKey.get(i);
                // Missing numbers count as zero already transferred, and negative stored values
                // are clamped to zero.
                int giaTriDaChuyen = dataDaChuyen.getIntegerOrDefault(so,0);//da chuyen
                if(giaTriDaChuyen < 0){
                    giaTriDaChuyen = 0;
                }
                double tong = totals.getDoubleOrDefault(so,0L);//tong
                // The cast drops any fraction; with 100 keys, a smallest total of 50, a total of
                // 300 and 100 already transferred, the transfer is 300 - (50 + 100) = 150.
                int chuyen = (int) (tong - (limit + giaTriDaChuyen));
                if(chuyen < 0){
                    chuyen = 0;
                }
                View row= buildRowN(so,tong,chuyen,giaTriDaChuyen, i);
                detailLayout.addView(row);
                // Every listed key gets an entry, including those whose transfer clamps to zero.
                transfers.putInt(so,chuyen);
                i++;
            }
        } catch (Exception e) {
        }
	}
	/**
	 * Same row as buildRowN, but each amount is formatted with formatPoint.
	 */
	public View buildRowD(String so,double tong, double chuyen, double daChuyen,int index){
		if(chuyen < 0){
			chuyen = 0;
		}
		View rowView = LayoutInflater.from(this)
				.inflate(R.layout.item_canchuyen, null, false);
		TextView tvSo = (TextView) rowView.findViewById(R.id.tvSo);
		TextView tvTong = (TextView) rowView.findViewById(R.id.tvTong);
		TextView tvChuyen = (TextView) rowView.findViewById(R.id.tvChuyen);
		TextView tvGiu = (TextView) rowView.findViewById(R.id.tvGiu);
		TextView tvDaChuyen = (TextView) rowView.findViewById(R.id.tvDaChuyen);
		TextView tvStt = (TextView) rowView.findViewById(R.id.tvStt);
		tvStt.setText(""+(index+1));
		tvSo.setText(so);
		tvTong.setText(
		SettingsUtils.formatPoint(tong));
		
		tvChuyen.setText(
		SettingsUtils.formatPoint(chuyen));
		
		tvGiu.setText(
		SettingsUtils.formatPoint(
		(tong - (chuyen+daChuyen)))
		);
		
        tvDaChuyen.setText(
	    SettingsUtils.formatPoint(daChuyen));
		
		return rowView;
	}
	/**
	 * Same steps as addRowsN but builds rows with buildRowD; loadData uses it for the two types
	 * shown in points.
	 */
	public void addRowsD(
			ArrayList<String> listKey,
			ValuesRecord totals,
			ValuesRecord dataDaChuyen,//data da chuyen
			ValuesRecord transfers,
			int limit){
        try {
            if(listKey.size()==0){
                noDataView.setVisibility(View.VISIBLE);
            }else{
                noDataView.setVisibility(View.GONE);
            }
            int i =0;
            while (i<listKey.size()){
                String so = listKey.get(i);
                int giaTriDaChuyen = dataDaChuyen.getIntegerOrDefault(so,0);//da chuyen
                if(giaTriDaChuyen < 0){
                    giaTriDaChuyen = 0;
                }
                double tong = totals.getDoubleOrDefault(so,0L);//tong
                int chuyen = (int) (tong - (limit + giaTriDaChuyen));
                if(chuyen < 0){
                    chuyen = 0;
                }
                View row= buildRowD(so,tong,chuyen,giaTriDaChuyen, i);
                detailLayout.addView(row);
                transfers.putInt(so,chuyen);
                i++;
            }
        } catch (Exception e) {
        }
	}

	/**
	 * Recomputes everything for today and redraws. Any exception escapes to the outer catch and
	 * silently skips the remaining steps.
	 */
	public void loadData() {
		try {
			showProgress("Đang lấy dữ liệu");
			// resetData has to come first: it loads the message lists and creates empty records,
			// and collectPreviousResults adds into those records.
			resetData();
			collectPreviousResults();
			
			ValuesRecord duoiDe = new ValuesRecord();
			ValuesRecord dauDb = new ValuesRecord();
			ValuesRecord lo = new ValuesRecord();
			ValuesRecord loDau = new ValuesRecord();
			ValuesRecord baCang = new ValuesRecord();
			ValuesRecord dauNhat = new ValuesRecord();
			ValuesRecord duoiNhat = new ValuesRecord();
			// The totals are local to each call, so pressing the calculate button again starts
			// from zero rather than adding onto the previous run.
			for (int i = 0; i < messagesType1.size(); i++) {
				ValuesRecord contact;
				ValuesRecord message = messagesType1.get(i);
				// The contact is looked up for every message but only the type-2 branch uses it.
				contact = DbSupport.getContactById(message.getString("uid"));
				try {
					// This local list of parsed entries hides the dataList field inside the loop;
					// the field is only assigned after the loop.
					ArrayList<ValuesRecord> dataList = JsonListParser.parse(message
							.getStringOrDefault("data_processed", ""));
					for (int d = 0; d < dataList.size(); d++) {
						ValuesRecord data = dataList.get(d);
						int type = data.getIntegerOrDefault("type", -1);
						try {
							ArrayList<ValuesRecord> keyValues = JsonListParser.parse(data
									.getStringOrDefault("ketQua", ""));
							// Types 0 and 11 both feed lo; types not listed here are ignored. A
							// message whose data fails to parse is skipped after printing the
							// error, and a bad entry skips only that entry.
							switch (type) {
							case 2:
								// Only type 2 goes through the conversion helper that also takes
								// the message's contact; the other types sum values as they are.
								duoiDe = LotteryUtils.accumulateConvertedBets(keyValues,duoiDe,contact);
								break;
							case 9:
								dauDb = LotteryUtils.accumulateBets(keyValues,dauDb);
								break;
							case 10:
								loDau = LotteryUtils.accumulateBets(keyValues,loDau);
								break;
							case 3:
								baCang = LotteryUtils.accumulateBets(keyValues,baCang);
								break;
							case 4:
								duoiNhat = LotteryUtils.accumulateBets(keyValues,duoiNhat);
								break;	
							case 8:
								dauNhat = LotteryUtils.accumulateBets(keyValues,dauNhat);
								break;
							case 0:
							case 11:
								lo = LotteryUtils.accumulateBets(keyValues,lo);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			// Key lists that drive the counts, the min and max lookups and the row order.
			ArrayList<String> listDe = PercentHelper.getKeys(duoiDe);
			ArrayList<String> listLo = PercentHelper.getKeys(lo);
			ArrayList<String> listLoDau = PercentHelper.getKeys(loDau);
			ArrayList<String> listDitNhat = PercentHelper.getKeys(duoiNhat);
			ArrayList<String> listDauNhat = PercentHelper.getKeys(dauNhat);
			ArrayList<String> listBaCang = PercentHelper.getKeys(baCang);
			ArrayList<String> listDauDb = PercentHelper.getKeys(dauDb);
			
			// largest value from the first key, smallest from the last key
			double duoiDeMax = 0;
			double duoiDeMin = 0;
			// An empty type leaves max and min at 0, which also makes its limit 0 later.
			if (listDe.size() > 0) {
				duoiDeMax =
						duoiDe.getDoubleOrDefault(listDe.get(0),0L);
				duoiDeMin = duoiDeMax;
			}
			double loMax = 0;
			double loMin = 0;
			if (listLo.size() > 0) {
				loMax = lo.getDoubleOrDefault(listLo.get(0),0L);
				loMin = loMax;
			}
			double loDauMax = 0;
			double loDauMin = 0;
			if (listLoDau.size() > 0) {
				loDauMax = loDau.getDoubleOrDefault(listLoDau.get(0),0L);
				loDauMin = loDauMax;
			}
			double baCangMax = 0;
			double baCangMin = 0;
			if (listBaCang.size() > 0) {
				baCangMax = baCang.getDoubleOrDefault(listBaCang.get(0),0L);
				baCangMin = baCangMax;
			}
			double dauDbMax = 0;
			double dauDbMin = 0;
			if (listDauDb.size() > 0) {
				dauDbMax = dauDb.getDoubleOrDefault(listDauDb.get(0),0L);
				dauDbMin = dauDbMax;
			}
			double ditNhatMax = 0;
			double ditNhatMin = 0;
			if (listDitNhat.size() > 0) {
				ditNhatMax = duoiNhat.getDoubleOrDefault(listDitNhat.get(0),0L);
				ditNhatMin = ditNhatMax;
			}
			double dauNhatMax = 0;
			double dauNhatMin = 0;
			if (listDauNhat.size() > 0) {
				dauNhatMax = dauNhat.getDoubleOrDefault(listDauNhat.get(0),0L);
				dauNhatMin = dauNhatMax;
			}
			
			if (listDe.size() > 0) {
			    duoiDeMin = duoiDe.getDoubleOrDefault(listDe.get(listDe.size()-1),0L);
			}
			if (listLo.size() > 0) {
			    loMin = lo.getDoubleOrDefault(listLo.get(listLo.size()-1),0L);
			}
			if (listLoDau.size() > 0) {
			    loDauMin = loDau.getDoubleOrDefault(listLoDau.get(listLoDau.size()-1),0L);
			}
			if (listBaCang.size() > 0) {
			    baCangMin = baCang.getDoubleOrDefault(listBaCang.get(listBaCang.size()-1),0L);
			}
			if (listDauDb.size() > 0) {
			    dauDbMin = dauDb.getDoubleOrDefault(listDauDb.get(listDauDb.size()-1),0L);
			}
			if (listDauNhat.size() > 0) {
			    dauNhatMin = dauNhat.getDoubleOrDefault(listDauNhat.get(listDauNhat.size()-1),0L);
			}
			if (listDitNhat.size() > 0) {
			    ditNhatMin = duoiNhat.getDoubleOrDefault(listDitNhat.get(listDitNhat.size()-1),0L);
			}
			// Lô and Lô Đầu use formatPoint, all other types formatAmount; every value is
			// truncated to int first.
			tongNhanVeDe.setText(listDe.size()+"");
			soLonNhatDe.setText(
			SettingsUtils.formatAmount((int)duoiDeMax));
			soNhoNhatDe.setText(
			SettingsUtils.formatAmount((int)duoiDeMin));
			tongNhanVeLo.setText(listLo.size()+"");
			soLonNhatLo.setText(
			SettingsUtils.formatPoint((int)loMax));
			soNhoNhatLo.setText(
			SettingsUtils.formatPoint((int)loMin));
			
			tongNhanVeLoDau.setText(listLoDau.size()+"");
			soLonNhatLoDau.setText(
			SettingsUtils.formatPoint((int)loDauMax));
			soNhoNhatLoDau.setText(
			SettingsUtils.formatPoint((int)loDauMin));
			
			tongNhanVeBaCang.setText(listBaCang.size()+"");
			soLonNhatBaCang.setText(
			SettingsUtils.formatAmount((int)baCangMax));
			soNhoNhatBaCang.setText(
			SettingsUtils.formatAmount((int)baCangMin));
			
			tongNhanVeDauDb.setText(listDauDb.size()+"");
			soNhoNhatDauDb.setText(
			SettingsUtils.formatAmount((int)dauDbMin));
			soLonNhatDauDb.setText(
			SettingsUtils.formatAmount((int)dauDbMax));
			tongNhanVeDitNhat.setText(listDitNhat.size()+"");
			soLonNhatDitNhat.setText(
			SettingsUtils.formatAmount((int)ditNhatMax));
			soNhoNhatDitNhat.setText(
			SettingsUtils.formatAmount((int)ditNhatMin));
			tongNhanVeDauNhat.setText(listDauNhat.size()+"");
			soLonNhatDauNhat.setText(
			SettingsUtils.formatAmount((int)dauNhatMax));
			soNhoNhatDauNhat.setText(
			SettingsUtils.formatAmount((int)dauNhatMin));
			
			Spanned s = Html
			.fromHtml("<font color='#FF0000'>Đủ số để cân</font>");
			// With fewer than 100 keys the limit becomes 0, so each number's transfer is its whole
			// total minus what was already transferred.
			if (listDe.size() < 100) {
				ketQuaDe.setText("Không đủ số để cân");
				duoiDeMin = 0;
			} else {
				ketQuaDe.setText(s);
			}
	
			if (listLo.size() < 100) {
				ketQuaLo.setText("Không đủ số để cân");
				loMin = 0;
			} else {
				ketQuaLo.setText(s);
			}
	
			if (listLoDau.size() < 100) {
				ketQuaLoDau.setText("Không đủ số để cân");
				loDauMin = 0;
			} else {
				ketQuaLoDau.setText(s);
			}
	
			// Ba Càng needs 1000 keys rather than 100 before its smallest total is used as the
			// limit.
			if (listBaCang.size() < 1000) {
				ketQuaBaCang.setText("Không đủ số để cân");
				baCangMin = 0;
			} else {
				ketQuaBaCang.setText(s);
			}
	
			if (listDauDb.size() < 100) {
				ketQuaDauDb.setText("Không đủ số để cân");
				dauDbMin = 0;
			} else {
				ketQuaDauDb.setText(s);
			}
			if (listDauNhat.size() < 100) {
				ketQuaDauNhat.setText("Không đủ số để cân");
				dauNhatMin = 0;
			} else {
				ketQuaDauNhat.setText(s);
			}
			if (listDitNhat.size() < 100) {
				ketQuaDitNhat.setText("Không đủ số để cân");
				ditNhatMin = 0;
			} else {
				ketQuaDitNhat.setText(s);
			}
			// Cleared again because resetData already cleared it but rows are added only below.
			detailLayout.removeAllViews();
			// Only the selected type is rendered, and only its transfer record gets filled. An id
			// not listed here adds no rows.
			switch (selectedType) {
			case 2:
	
				addRowsN(listDe, duoiDe,duoiDeDaChuyen,duoiDeChuyen,(int)duoiDeMin);
				tvTitle.setText("Đuôi Đặc Biệt(Đề) ");
				break;
			case 0:
				addRowsD(listLo, lo,loDaChuyen,loChuyen,(int)loMin);
				tvTitle.setText("Lô");
				break;
			case 3:
				addRowsN(listBaCang, baCang,baCangDaChuyen,baCangChuyen,(int)baCangMin);
				tvTitle.setText("Ba Càng");
				break;
			case 9:
				tvTitle.setText("Đầu Đặc Biệt");
				addRowsN(listDauDb, dauDb,dauDbDaChuyen,dauDbChuyen,(int)dauDbMin);
				break;
			case 8:
				addRowsN(listDauNhat, dauNhat,dauNhatDaChuyen,dauNhatChuyen,(int)dauNhatMin);
				tvTitle.setText("Đầu Giải Nhất");
				break;
			case 4:
				addRowsN(listDitNhat, duoiNhat,duoiNhatDaChuyen,duoiNhatChuyen,(int)ditNhatMin);
				tvTitle.setText("Đuôi Giải Nhất");
				break;
			case 10:
				addRowsD(listLoDau, loDau,loDauDaChuyen,loDauChuyen,(int)loDauMin);
				tvTitle.setText("Lô Đầu");
				break;
				default:
			}
	
			// The progress dialog is hidden half a second later on the UI thread, after the views
			// have been updated.
			btnType.postDelayed(new Runnable() {
	
				@Override
				public void run() {
					hideProgress();
	
				}
			}, 500L);
			// add data
			dateRecord.putString(AppConstants.KEY_DATE, SettingsUtils.getTodayDateDash());
			// Apart from the selected type's record, every record given here is empty, so the list
			// describes only that type; the fourth argument is always a fresh empty record.
			dataList =
			LotteryUtils.buildMessages(duoiDeChuyen,
			loChuyen,
			loDauChuyen,
			new ValuesRecord(),
			baCangChuyen,
			dauDbChuyen,
			dauNhatChuyen,
			duoiNhatChuyen
			,this
			);
			// This decides the final state of the menu button and the empty view, overriding what
			// addRowsN or addRowsD set.
			if (dataList.size() == 0) {
				menuButton.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				menuButton.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Clears the detail table and the message list, reloads today's messages of kinds 1 and 2, and
	 * replaces every per-type record with an empty one.
	 */
	public void resetData() {
		detailLayout.removeAllViews();
		dataList=new ArrayList<>();
		messagesType1 = DbSupport
		.getMessagesByDate(SettingsUtils.getTodayDateDash(), "", 1);
		messagesType2 = DbSupport
		.getMessagesByDate(SettingsUtils.getTodayDateDash(), "", 2);
		// init
		dateRecord = new ValuesRecord();
		duoiDeDaChuyen = new ValuesRecord();
		dauDbDaChuyen = new ValuesRecord();
		loDaChuyen = new ValuesRecord();
		loDauDaChuyen = new ValuesRecord();
		baCangDaChuyen = new ValuesRecord();
		dauNhatDaChuyen = new ValuesRecord();
		duoiNhatDaChuyen = new ValuesRecord();

		duoiDeChuyen = new ValuesRecord();
		dauDbChuyen = new ValuesRecord();
		loChuyen = new ValuesRecord();
		loDauChuyen = new ValuesRecord();
		baCangChuyen = new ValuesRecord();
		dauNhatChuyen = new ValuesRecord();
		duoiNhatChuyen = new ValuesRecord();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All views must be bound before loadData below, since it writes to them and to
		// noDataView.
		setContentView(R.layout.activity_canchuyen_100so);
		tongNhanVeDe = (TextView) findViewById(R.id.tvTongNhanVeDe);
		tongNhanVeLo = (TextView) findViewById(R.id.tvTongNhanVeLo);
		tongNhanVeLoDau = (TextView) findViewById(R.id.tvTongNhanVeLoDau);

		tongNhanVeBaCang = (TextView) findViewById(R.id.tvTongNhanVeBaCang);
		tongNhanVeDauDb = (TextView) findViewById(R.id.tvTongNhanVeDauDb);
		tongNhanVeDauNhat = (TextView) findViewById(R.id.tvTongNhanVeDauNhat);
		tongNhanVeDitNhat = (TextView) findViewById(R.id.tvTongNhanVeDitNhat);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnType = (TextView) findViewById(R.id.btnType);

		soNhoNhatDe = (TextView) findViewById(R.id.tvSoNhoNhatDe);
		soNhoNhatLo = (TextView) findViewById(R.id.tvSoNhoNhatLo);
		soNhoNhatLoDau = (TextView) findViewById(R.id.tvSoNhoNhatLoDau);

		soNhoNhatBaCang = (TextView) findViewById(R.id.tvSoNhoNhatBaCang);
		soNhoNhatDauDb = (TextView) findViewById(R.id.tvSoNhoNhatDauDb);
		soNhoNhatDauNhat = (TextView) findViewById(R.id.tvSoNhoNhatDauNhat);
		soNhoNhatDitNhat = (TextView) findViewById(R.id.tvSoNhoNhatDitNhat);

		soLonNhatDe = (TextView) findViewById(R.id.tvSoLonNhatDe);
		soLonNhatLo = (TextView) findViewById(R.id.tvSoLonNhatLo);
		soLonNhatLoDau = (TextView) findViewById(R.id.tvSoLonNhatLoDau);

		soLonNhatBaCang = (TextView) findViewById(R.id.tvSoLonNhatBaCang);
		soLonNhatDauDb = (TextView) findViewById(R.id.tvSoLonNhatDauDb);
		soLonNhatDauNhat = (TextView) findViewById(R.id.tvSoLonNhatDauNhat);
		soLonNhatDitNhat = (TextView) findViewById(R.id.tvSoLonNhatDitNhat);

		ketQuaDe = (TextView) findViewById(R.id.tvKetQuaDe);
		ketQuaLo = (TextView) findViewById(R.id.tvKetQuaLo);
		ketQuaLoDau = (TextView) findViewById(R.id.tvKetQuaLoDau);
		ketQuaBaCang = (TextView) findViewById(R.id.tvKetQuaBaCang);
		ketQuaDauDb = (TextView) findViewById(R.id.tvKetQuaDauDb);
		ketQuaDauNhat = (TextView) findViewById(R.id.tvKetQuaDauNhat);
		ketQuaDitNhat = (TextView) findViewById(R.id.tvKetQuaDitNhat);
		LinearLayout layoutTongDe = (LinearLayout) findViewById(R.id.layoutTongDe);
		LinearLayout layoutTongLo = (LinearLayout) findViewById(R.id.layoutTongLo);
		LinearLayout layoutTongLoDau = (LinearLayout) findViewById(R.id.layoutTongLoDau);
		LinearLayout layoutTongBaCang = (LinearLayout) findViewById(R.id.layoutTongBaCang);
		LinearLayout layoutTongDauDb = (LinearLayout) findViewById(R.id.layoutTongDauDb);
		LinearLayout layoutTongDauNhat = (LinearLayout) findViewById(R.id.layoutTongDauNhat);
		LinearLayout layoutTongDitNhat = (LinearLayout) findViewById(R.id.layoutTongDitNhat);

		detailLayout = (LinearLayout) findViewById(R.id.layoutChiTiet);


        menuButton = findViewById(R.id.btnMenuRight);
        calcButton = findViewById(R.id.btnCan);
        noDataView = findViewById(R.id.viewNodata);
        // The menu button opens the recipient picker; loadData hides it whenever the message list
        // is empty.
        menuButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showRecipientDialog();
			}
		});
        // Recomputes using the current selectedType; choosing a type from the menu does not reload
        // on its own.
        calcButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		String title = "Cân Chuyển 100 Số";
		setTitle(title);
		btnType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTypeMenu();
			}
		});
		// Runs straight away for the default type 2.
		loadData();
		btnType.setText("Đề");
		// The flag stays true while this screen is alive and is cleared again in onDestroy.
		LotteryUtils.enabled = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LotteryUtils.enabled = false;
	}

	/**
	 * Offers seven bet types, each id matching a case in loadData's final switch; type 11 is not
	 * offered because it is summed together with 0.
	 */
	public void showTypeMenu() {
		ArrayList<ValuesRecord> items = new ArrayList<>();
		ValuesRecord item = new ValuesRecord();
		item.putInt("id", 2);
		item.putString("name", "Đề");
		items.add(item);

		item = new ValuesRecord();
		item.putInt("id", 0);
		item.putString("name", "Lô");
		items.add(item);

		item = new ValuesRecord();
		item.putInt("id", 10);
		item.putString("name", "Lô Đầu");
		items.add(item);

		item = new ValuesRecord();
		item.putInt("id", 3);
		item.putString("name", "Ba Càng");
		items.add(item);

		item = new ValuesRecord();
		item.putInt("id", 4);
		item.putString("name", "Đít Nhất");
		items.add(item);

		item = new ValuesRecord();
		item.putInt("id", 8);
		item.putString("name", "Đầu Nhất");
		items.add(item);

		item = new ValuesRecord();
		item.putInt("id", 9);
		item.putString("name", "Đầu ĐB");
		items.add(item);

		PopupMenus menus = PopupMenus.getInstance(this);
		menus.showContactMenu(btnType, items, "", new ContactCallback() {

			@Override
			public void onSelected(final ValuesRecord record) {
				// An item without an id sets -1, which renders nothing. Only the type and label
				// change here; the table updates on the next loadData.
				selectedType = record.getIntegerOrDefault(
						"id", -1);
				btnType.setText(record.getString("name"));
			}
		});
	}

	/**
	 * Builds a dialog with one radio button per phone number of each non-SMS contact. The send
	 * button stays inactive until one is checked, and it then opens the send screen with the
	 * current message list.
	 */
	public void showRecipientDialog() {
		//Lấy danh sách Contacts
		ArrayList<ValuesRecord> contactList = DbSupport
		.getNonSmsContacts();
		// Shows a message and stops when there are no contacts to choose from.
		if (contactList.size() == 0) {
			showMessage("Bạn Chưa tạo danh sách khách hàng CÔNG TY!");
			return;
		}
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.radiobutton_dialog);
		RadioGroup group = dialog.findViewById(R.id.radio_group);
		TextView tvTitle = dialog.findViewById(R.id.title);
		final View btnSend = dialog.findViewById(R.id.btnSend);
		tvTitle.setText("Chọn người nhận");

		for (int i = 0; i < contactList.size(); i++) {
			final ValuesRecord contact = contactList.get(i);
			try {
				// phone_number is parsed as a JSON array; a contact whose value does not parse
				// throws, and it is skipped after the error is printed.
				JSONArray phones = new JSONArray(contact.getStringOrDefault("phone_number", ""));

				// A contact whose nguon is anything but "NGUON_SMS" gets an extra empty entry,
				// which becomes a row without a number that sends the whole contact instead.
				if(!contact.getStringOrDefault("nguon", "").equals("NGUON_SMS")){
					phones.put("");
				}
				for (int j = 0; j < phones.length(); j++) {
					final String phone = phones.getString(j);
					String name = contact.getStringOrDefault("name","");
					if (!phone.isEmpty()){
						name+= ": "+phone;
					}
					RadioButton rb = RadioButtonFactory.create(this);
					// The id is the child count before adding, so buttons are numbered 0, 1, 2 in
					// the order they are added.
					rb.setId(group.getChildCount());
					rb.setText(name);
					group.addView(rb);
					// Until a button is checked, the send button shows the inactive background and
					// has no click listener.
					btnSend.setBackgroundResource(R.drawable.bg_button_vang_nhat);
					btnSend.setOnClickListener(null);
					rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking a button replaces the send listener, so the last one
							// checked decides the phone or contact that is sent.
							if (isChecked){
								btnSend.setBackgroundResource(R.drawable.bg_button_vang);
								btnSend.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												CanChuyen100SoActivity.this,
												SendSmsCanChuyenActivity.class);
										// dataList is read at click time, so it carries whatever
										// the latest loadData built.
										intent.putExtra("data",dataList);
										if (!phone.isEmpty()){
											//neu nhap so dt
											intent.putExtra("phoneNumber",phone);
										}else{
											intent.putExtra("contact",contact);
										}
										// The id is stored before the send screen starts so
										// onActivityResult can reload this contact's data.
										currentId = contact.getStringOrDefault("id", "");
										startActivityForResult(intent, 1);
										dialog.dismiss();
									}
								});


							}
						}
					});

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		dialog.show();
	}

	/**
	 * Sums today's type-2 messages into the already-transferred records, using the same type
	 * mapping as loadData, with 0 and 11 both feeding the lo record. Parse failures are printed
	 * and skipped at the message or entry level.
	 */
	public void collectPreviousResults() {
		ValuesRecord message;
		for (int i = 0; i < messagesType2.size(); i++) {
			message = messagesType2.get(i);
			try {
				ArrayList<ValuesRecord> dataList = JsonListParser.parse(message
						.getStringOrDefault("data_processed", ""));
				for (int j = 0; j < dataList.size(); j++) {
					ValuesRecord data = dataList.get(j);
					int type = data.getIntegerOrDefault("type", -1);
					try {
						ArrayList<ValuesRecord> keyValues = JsonListParser.parse(data
								.getStringOrDefault("ketQua", ""));
						// Entries of any other type are ignored, matching the type-1 summing in
						// loadData.
						switch (type) {
						case 2:
							duoiDeDaChuyen = LotteryUtils.accumulateIntegerBets(keyValues,
									duoiDeDaChuyen);
							break;
						case 9:
							dauDbDaChuyen = LotteryUtils.accumulateIntegerBets(keyValues,
									dauDbDaChuyen);
							break;
						case 0:
						case 11:
							loDaChuyen = LotteryUtils.accumulateIntegerBets(keyValues,
									loDaChuyen);
							break;
						case 10:
							loDauDaChuyen = LotteryUtils.accumulateIntegerBets(keyValues,
									loDauDaChuyen);
							break;
						case 3:
							baCangDaChuyen = LotteryUtils.accumulateIntegerBets(keyValues,
									baCangDaChuyen);
							break;
						case 8:
							dauNhatDaChuyen = LotteryUtils.accumulateIntegerBets(keyValues,
									dauNhatDaChuyen);
							break;
						case 4:
							duoiNhatDaChuyen = LotteryUtils.accumulateIntegerBets(keyValues,
									duoiNhatDaChuyen);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Only the result code is checked, not the request code. After a successful send, the data for
	 * the stored contact is reloaded, and then loadData runs in the callback so the new type-2
	 * amounts are counted.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			showProgress(this,"Đang cập nhật lại dữ liệu cân chuyển...");
			SmsLoader.reload(this,currentId, 7, new RequestCallback() {
				@Override
				public void onResponse(int requestCode, Object object, String message) {
					super.onResponse(requestCode, object, message);
					loadData();
				}
			});
		}
	}
}
