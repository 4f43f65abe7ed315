/*
 * Lists the Wi-Fi networks a webcam reports, showing each SSID, its signal as a percentage and an
 * icon chosen by signal band and by whether the security value equals "不加密". Tapping a row's set
 * area passes the network to NativeCaller.sendMSG_TYPE_SET_WIFI. A row with that security value is
 * sent at once with a fixed last argument, and any other row first goes through setWifi's password
 * dialog. Both paths pass WebCamWifiSettingsActivity's class name and "setWIFIResult" together
 * with the SSID, channel, mode and auth type.
 */
package com.telvetia.znjj.view.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.jiankong.WebCamWifiSettingsActivity;
import com.telvetia.znjj.bean.WebcamWifiBean;
import com.telvetia.znjj.p2papi.NativeCaller;
import com.telvetia.znjj.util.StringUtil;
import com.telvetia.znjj.util.ToastShow;

import java.util.List;

public class WIFIInfoAdapter extends BaseAdapter {
	private Context context;
	private List<WebcamWifiBean> wifis;

	public WIFIInfoAdapter(Context context, List<WebcamWifiBean> wifis) {
		this.context = context;
		this.wifis = wifis;
	}

	@Override
	public int getCount() {
		return wifis.size();
	}

	@Override
	public Object getItem(int position) {
		return wifis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the six child views only for a new row; recycled rows take them back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_webcam_wifi_item, null);
			holder = new ViewHolder();

			holder.tv_webcam_wifi_name = (TextView) convertView.findViewById(R.id.tv_webcam_wifi_name);
			holder.tv_webcam_wifi_strength = (TextView) convertView.findViewById(R.id.tv_webcam_wifi_strength);
			holder.tv_webcam_wifi_encrypt = (TextView) convertView.findViewById(R.id.tv_webcam_wifi_encrypt);
			holder.tv_webcam_wifi_qingdu = (ImageView) convertView.findViewById(R.id.tv_webcam_wifi_qingdu);
			holder.tv_webcam_wifi_unlock = (ImageView) convertView.findViewById(R.id.tv_webcam_wifi_unlock);
			holder.tv_webcam_wifi_set = (RelativeLayout) convertView.findViewById(R.id.tv_webcam_wifi_set);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_webcam_wifi_name.setText(wifis.get(position).getSsid());
		// Shows the raw value with a percent sign, so 60 becomes "60%".
		holder.tv_webcam_wifi_strength.setText(wifis.get(position).getDbm0() + "%");

		// The same value, converted to an int, selects the icon band below.
		int signal = Integer.valueOf(wifis.get(position).getDbm0()).intValue();

		Log.e("wifiName", wifis.get(position).getSsid());

		// The bands are 1–25, 26–49, 50–74 and 75–100. A value of 0 or below, or above 100,
		// matches no band and clears the icon a recycled row may hold. A security value equal to
		// "不加密" selects the unlock icons.
		if (signal > 0 && signal <= 25 && wifis.get(position).getSecurity().equals("不加密")) {
			Log.e("111", signal + "");
			holder.tv_webcam_wifi_qingdu.setBackgroundResource(R.drawable.wifi_signal_1_unlock);
		} else if (26 <= signal && signal < 50 && wifis.get(position).getSecurity().equals("不加密")) {
			Log.e("222", signal + "");
			holder.tv_webcam_wifi_qingdu.setBackgroundResource(R.drawable.wifi_signal_2_unlock);
		} else if (50 <= signal && signal < 75 && wifis.get(position).getSecurity().equals("不加密")) {
			Log.e("333", signal + "");
			holder.tv_webcam_wifi_qingdu.setBackgroundResource(R.drawable.wifi_signal_3_unlock);
		} else if (75 <= signal && signal <= 100 && wifis.get(position).getSecurity().equals("不加密")) {
			Log.e("444", signal + "");
			holder.tv_webcam_wifi_qingdu.setBackgroundResource(R.drawable.wifi_signal_4_unlock);
		} else if (signal > 0 && signal <= 25 && !wifis.get(position).getSecurity().equals("不加密")) {
			holder.tv_webcam_wifi_qingdu.setBackgroundResource(R.drawable.wifi_signal_1_lock);
			Log.e("111lock", signal + "");
		} else if (26 <= signal && signal < 50 && !wifis.get(position).getSecurity().equals("不加密")) {
			Log.e("222lock", signal + "");
			holder.tv_webcam_wifi_qingdu.setBackgroundResource(R.drawable.wifi_signal_2_lock);
		} else if (50 <= signal && signal < 75 && !wifis.get(position).getSecurity().equals("不加密")) {
			Log.e("333lock", signal + "");
			// Reached, for example, by signal 60 with any security other than "不加密", after the
			// four unlock tests and the two lower lock tests have failed.
			holder.tv_webcam_wifi_qingdu.setBackgroundResource(R.drawable.wifi_signal_3_lock);
		} else if (75 <= signal && signal <= 100 && !wifis.get(position).getSecurity().equals("不加密")) {
			Log.e("444lock", signal + "");
			holder.tv_webcam_wifi_qingdu.setBackgroundResource(R.drawable.wifi_signal_4_lock);
		} else {
			holder.tv_webcam_wifi_qingdu.setBackgroundResource(0);
		}
		// A new listener is attached on every bind; it reads wifis at click time using the bound
		// position, so a tap acts on the row's current entry.
		holder.tv_webcam_wifi_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Security equal to "不加密" skips the dialog and sends the fixed last argument
				// shown; every other value asks for a password first.
				if (wifis.get(position).getSecurity().equals("不加密")) {
					NativeCaller.sendMSG_TYPE_SET_WIFI(StringUtil.getClassName(WebCamWifiSettingsActivity.class),
							"setWIFIResult", wifis.get(position).getSsid(), wifis.get(position).getChannel(),
							wifis.get(position).getMode(), wifis.get(position).getAuthtype(), "123456");
				} else {
					setWifi(wifis.get(position));
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView tv_webcam_wifi_name;
		private TextView tv_webcam_wifi_strength;
		private TextView tv_webcam_wifi_encrypt;
		private ImageView tv_webcam_wifi_qingdu;
		private ImageView tv_webcam_wifi_unlock;
		private RelativeLayout tv_webcam_wifi_set;
	}

	/**
	 * Password field of the most recent setWifi dialog; the checkbox and OK listeners read this
	 * field, and each call to setWifi replaces it.
	 */
	EditText et_webcam_setwifi_pw = null;

	/**
	 * Shows a dialog titled with the SSID, holding a password field and a show-password checkbox.
	 * OK with an empty field shows a toast and sends nothing, yet the dialog still closes, so the
	 * user has to tap the row again; any other text is sent with the network's channel, mode and
	 * auth type.
	 */
	public void setWifi(final WebcamWifiBean info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(info.getSsid());
		View v = LayoutInflater.from(context).inflate(R.layout.activity_webcam_setwifi, null);
		et_webcam_setwifi_pw = (EditText) v.findViewById(R.id.et_webcam_setwifi_pw);
		CheckBox displayPW = (CheckBox) v.findViewById(R.id.ch_displayPW);
		displayPW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecked hides the text and checked shows it; after either change the cursor is
				// put back at the end of the existing text.
				if (!isChecked) {
					et_webcam_setwifi_pw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable edit = et_webcam_setwifi_pw.getText();
					et_webcam_setwifi_pw.setSelection(edit.length());
				} else {
					et_webcam_setwifi_pw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable edit = et_webcam_setwifi_pw.getText();
					et_webcam_setwifi_pw.setSelection(edit.length());
				}
			}
		});
		builder.setView(v);
		builder.setPositiveButton(R.string.command_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (et_webcam_setwifi_pw.getText().toString().equals("")) {
					ToastShow.showMessage(context.getResources().getString(
							R.string.webcam_setting_wifi_intpucomfirmpass));
				} else {
					NativeCaller.sendMSG_TYPE_SET_WIFI(StringUtil.getClassName(WebCamWifiSettingsActivity.class),
							"setWIFIResult", info.getSsid(), info.getChannel(), info.getMode(), info.getAuthtype(),
							et_webcam_setwifi_pw.getText().toString());
				}
			}
		});
		builder.setNegativeButton(R.string.command_cancel, null);
		// Back presses and outside taps cannot dismiss it, so only the two buttons close it.
		builder.setCancelable(false);
		builder.create().show();
	}

}
