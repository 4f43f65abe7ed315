/*
 * Lists the gateways and lets a tap on a name make that gateway the current one, marked by a
 * visible icon. map holds one flag per row position; init builds it from the id passed in, and
 * each tap rewrites it. A tap stores the new id and name in the defaultGateway preferences. It
 * also saves the sync times held in the maxtime preferences into the database row of the gateway
 * being left. Finally it loads the new gateway's saved times into those preferences, or, when the
 * new gateway has none, empties them and creates a blank row.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.User;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.MaxTimeDao;
import com.telvetia.znjj.db.table.TB_Gateway;
import com.telvetia.znjj.db.table.Tb_MaxTime;
import com.telvetia.znjj.util.SaveKeyBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsGatewayAdapter extends BaseAdapter {

	private List<TB_Gateway> list;
	private Context context;
	private String defaultId;
	private String gatewayId;
	/**
	 * Keyed by row position. getView unboxes map.get, so every position needs an entry, and init
	 * has to run again whenever the list's size changes.
	 */
	private Map<Integer, Boolean> map;
	private SharedPreferences gateway;
	private SharedPreferences.Editor editor;
	private MaxTimeDao maxtimeDao;
	private GatewayDao gatewayDao;
	private SharedPreferences maxtime;
	private long shebeiMaxTime;
	/**
	 * Together with its neighbours, a copy of the maxtime preferences taken at tap time, before
	 * they are replaced by the new gateway's values.
	 */
	private long moshiMaxTime;
	private long gatewayMaxTime;
	private long alertMaxTime;
	private long userMessageMaxTime;
	private long webCamMaxtime;

	public SettingsGatewayAdapter(Context context, List<TB_Gateway> list,
			String id) {
		this.context = context;
		this.list = list;
		this.defaultId = id;

		gateway = context.getSharedPreferences("defaultGateway",
				context.MODE_PRIVATE);
		editor = gateway.edit();

		maxtimeDao = MaxTimeDao.newInstance(context);
		gatewayDao = GatewayDao.newInstance(context);
		map = new HashMap<Integer, Boolean>();
		if (list != null) {
			init();
		}
	}

	public void init() {
		map.clear();
		// Exactly the rows whose gateway id equals defaultId are flagged; with no match, no row
		// shows the icon.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getGatewayId().equals(defaultId)) {
				map.put(i, true);
			} else {
				map.put(i, false);
			}
		}

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_settings_gateway_item, null);
			holder = new ViewHolder();
			holder.tv_gatewayName = (TextView) convertView
					.findViewById(R.id.tv_gatewayname);
			holder.iv_gatewayDefault = (ImageView) convertView
					.findViewById(R.id.iv_defaultGateway);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.position = position;

		// An empty name falls back to the memo. Only the empty string is tested, so a null name
		// still goes to setText.
		if ("".equals(list.get(position).getName())) {
			holder.tv_gatewayName.setText(list.get(position).getMemo());
		} else {
			holder.tv_gatewayName.setText(list.get(position).getName());
		}
		if (map.get(position)) {
			holder.iv_gatewayDefault.setVisibility(View.VISIBLE);
		} else {
			holder.iv_gatewayDefault.setVisibility(View.INVISIBLE);
		}

		// The listener is attached on each bind and reads holder.position when clicked, so a
		// recycled view acts on the row it now shows.
		holder.onclick();

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_gatewayName;
		private ImageView iv_gatewayDefault;
		private int position;

		private void onclick() {
			tv_gatewayName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < list.size(); i++) {
						map.put(i, false);
					}
					map.put(position, true);
					gatewayId = list.get(position).getGatewayId();
					// The id of the gateway being left is read before the new one is written,
					// because syUserMaxtime saves the old times under that id.
					String gwId = gateway.getString("id",
							gatewayDao.getDefaultGateway());
					editor.putString("id", list.get(position).getGatewayId());
					editor.putString("name", list.get(position).getName());

					maxtime = context.getSharedPreferences("maxtime",
							context.MODE_PRIVATE);

					// These still hold the old gateway's sync times; -1 is the value read when a
					// time was never stored.
					shebeiMaxTime = maxtime.getLong(SaveKeyBean.getShebeiMaxTime(), -1);
					moshiMaxTime = maxtime.getLong(SaveKeyBean.getMoshiMaxTime(), -1);
					gatewayMaxTime = maxtime.getLong("gatewayMaxTime", -1);
					alertMaxTime = maxtime.getLong(SaveKeyBean.getAlarmMaxTime(), -1);
					userMessageMaxTime = maxtime.getLong("usermessagetMaxTime",
							-1);
					webCamMaxtime = maxtime.getLong(SaveKeyBean.getWebcamMaxTime(), -1);

					editor.commit();
					notifyDataSetChanged();
					syUserMaxtime(gwId);
				}
			});
		}

		/**
		 * Works in two steps. First, the old gateway's times go to the database through update.
		 * Then the row for the current user and the new gatewayId is looked up. If one exists, its
		 * six times replace the preference values. Otherwise editor.clear() empties the maxtime
		 * file on commit, so each time reads back as its default, and an empty row is inserted for
		 * the new gateway.
		 */
		private void syUserMaxtime(String gwId) {
			Tb_MaxTime info = new Tb_MaxTime();
			info.setGatewayId(gwId);
			info.setUserId(User.getUserId());
			info.setAlarmMaxTime(alertMaxTime);
			info.setGatewayMaxTime(gatewayMaxTime);
			info.setMoshiMaxTime(moshiMaxTime);
			info.setShebeiMaxTime(shebeiMaxTime);
			info.setUsermessagetMaxTime(userMessageMaxTime);
			info.setWebcamMaxTime(webCamMaxtime);
			maxtimeDao.update(info);

			List<Tb_MaxTime> list = maxtimeDao.queryUserId(User.getUserId(), gatewayId);

			SharedPreferences.Editor editor = context.getSharedPreferences(
					"maxtime", Context.MODE_PRIVATE).edit();

			if (list != null && list.size() > 0) {
				// Only the first match is used.
				Tb_MaxTime tb = list.get(0);

				editor.putLong(SaveKeyBean.getAlarmMaxTime(), tb.getAlarmMaxTime());
				editor.putLong(SaveKeyBean.getMoshiMaxTime(), tb.getMoshiMaxTime());
				editor.putLong(SaveKeyBean.getShebeiMaxTime(), tb.getShebeiMaxTime());
				editor.putLong(SaveKeyBean.getWebcamMaxTime(), tb.getWebcamMaxTime());
				editor.putLong("gatewayMaxTime", tb.getGatewayMaxTime());
				editor.putLong("usermessagetMaxTime",
						tb.getUsermessagetMaxTime());
			} else {
				editor.clear();
				Tb_MaxTime tb = new Tb_MaxTime();
				tb.setGatewayId(gatewayId);
				tb.setUserId(User.getUserId());
				maxtimeDao.insert(tb);
			}
			editor.commit();
		}
	}
}
