/*
 * Lets the user pick devices from the list passed in the "shebei" extra, with the "ids" extra
 * handed to the adapter alongside it. Tapping a row toggles its state in ChooseSheBeiAdapter's
 * static isSelected map. The select-all, select-none and invert buttons rewrite that map for each
 * position of list and then refresh the rows. Confirming returns the ticked devices in the
 * "choose" extra with RESULT_OK and closes the screen.
 */
package com.telvetia.znjj.activity.moshi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.view.adapter.ChooseSheBeiAdapter;

import java.util.ArrayList;
import java.util.List;

// 选择关联设备
public class ChooseSheBeiActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_allchoose;
	private Button btn_allnochoose;
	private Button btn_inversechoose;
	private TextView tv_title;
	private ImageView iv_ok;
	private ListView lv_chooseshebei;
	// 当前需要选择的设备
	public static ArrayList<TB_SheBei> list;
	private List<Integer> ids;
	private ChooseSheBeiAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_moshi_chooseshebei);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_hasother);
		initWidget();
		list = getIntent().getParcelableArrayListExtra("shebei");
		ids = getIntent().getIntegerArrayListExtra("ids");
		lv_chooseshebei.setAdapter(adapter = new ChooseSheBeiAdapter(list,
				this, ids));
		tv_title.setText(getResources().getString(R.string.moshi_chooseshebei));
		lv_chooseshebei.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChooseSheBeiAdapter.ViewHolder holder = (ChooseSheBeiAdapter.ViewHolder) view
						.getTag();
				holder.checkbox.toggle();
				ChooseSheBeiAdapter.isSelected.put(position,
						holder.checkbox.isChecked());
			}
		});
		btn_allchoose.setOnClickListener(this);
		btn_allnochoose.setOnClickListener(this);
		btn_inversechoose.setOnClickListener(this);
		iv_ok.setOnClickListener(this);
	}

	private void initWidget() {
		lv_chooseshebei = (ListView) findViewById(R.id.lv_chooseshebei);
		btn_allchoose = (Button) findViewById(R.id.btn_allchoose);
		btn_allnochoose = (Button) findViewById(R.id.btn_allnochoose);
		btn_inversechoose = (Button) findViewById(R.id.btn_inversechoose);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The confirm control is the title bar view with id iv_help, which is why onClick handles
		// R.id.iv_help as "save".
		iv_ok = (ImageView) findViewById(R.id.iv_help);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allchoose:// 全部选择
			for (int i = 0; i < list.size(); i++) {
				ChooseSheBeiAdapter.isSelected.put(i, true);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_inversechoose:
			// Inverting reads every entry through get(i), so the map must already hold a value for
			// each position from 0 to list.size() - 1.
			for (int i = 0; i < list.size(); i++) {
				ChooseSheBeiAdapter.isSelected.put(i,
						!ChooseSheBeiAdapter.isSelected.get(i));
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_allnochoose:
			for (int i = 0; i < list.size(); i++) {
				ChooseSheBeiAdapter.isSelected.put(i, false);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.iv_help:
			// 保存选择的
			List<TB_SheBei> data = new ArrayList<TB_SheBei>();
			// Iterates over the map's size rather than the list's, mapping position i to
			// list.get(i); ticks at positions 1 and 3 return those two devices in that order.
			for (int i = 0; i < ChooseSheBeiAdapter.isSelected.size(); i++) {
				if (ChooseSheBeiAdapter.isSelected.get(i)) {
					data.add(list.get(i));
				}
			}
			Intent intent = new Intent();
			// The cast holds because data was created as an ArrayList.
			intent.putParcelableArrayListExtra("choose",
					(ArrayList<TB_SheBei>) data);
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		}
	}
}
