/*
 * Builds a settings screen with two switches, vibration and sound, and keeps their on/off states
 * in the "default" shared preferences file. onCreate reads the stored flags and the sound file
 * name, fills a list with three sound choices, and gives both switches the same handler along with
 * a pair of message codes each. When the handler gets one of those codes it writes the switch's
 * current status back to preferences. For sound it also shows or hides the sound-type label and
 * list to match.
 */
package com.telvetia.znjj.activity.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.bean.SoundTypeBean;
import com.telvetia.znjj.view.SwitchView;
import com.telvetia.znjj.view.adapter.MSGNotificationSoundTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息提醒类
 */
public class MsgNotificationActivity extends BaseActivity {

	private RelativeLayout rl_settings_msgNotification_Shock,
			rl_settings_msgNotification_Sound; // 震动
	private SwitchView sv_msgNotification_shock, sv_msgNotification_sound;
	private TextView tv_title, rl_settings_msgNotification_Sound_text;
	private ImageView iv_logo;
	private ListView lv_soundType;

	private MSGNotificationSoundTypeAdapter adapter;
	private List<SoundTypeBean> list;
	private SharedPreferences shared;
	private String soundType;

	/**
	 * Four distinct message codes; the handler's switch tells vibration events from sound events
	 * by them.
	 */
	private final static int SOUNDOPEN = 666;
	private final static int SOUNDCLOSE = 777;
	private final static int SHOCKOPEN = 888;
	private final static int SHOCKCLOSE = 999;
	/**
	 * Holds the stored "defaultSound" flag; false means sound is off and the sound-type views
	 * start hidden.
	 */
	private boolean soundGone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestFeature before setContentView, and setFeatureInt after it, or
		// the custom title bar fails.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_settings_msgnotification_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);
		shared = this.getSharedPreferences("default", Context.MODE_PRIVATE);
		// With nothing stored yet, the first list entry's file name is the selection and both
		// flags default to true.
		soundType = shared.getString("defaultSoundType", "classic.mp3");
		soundGone = shared.getBoolean("defaultSound", true);
		// Must run before any view field is used below, since initWidget is what assigns them.
		initWidget();
		if (!soundGone) {
			rl_settings_msgNotification_Sound_text.setVisibility(View.GONE);
			lv_soundType.setVisibility(View.GONE);
		}
		// Each entry pairs a display label with a sound file name; the adapter also receives the
		// stored file name.
		list = new ArrayList<SoundTypeBean>();
		list.add(new SoundTypeBean("叮咚", "classic.mp3"));
		list.add(new SoundTypeBean("经典", "office.mp3"));
		list.add(new SoundTypeBean("三全音", "system.mp3"));
		lv_soundType.setAdapter(adapter = new MSGNotificationSoundTypeAdapter(
				this, list, soundType));
		tv_title.setText(getResources().getString(
				R.string.settings_msgNotification));
		sv_msgNotification_shock.setHandler(handler);
		sv_msgNotification_sound.setHandler(handler);
		sv_msgNotification_shock.setMSG(new int[] { SHOCKOPEN, SHOCKCLOSE });
		sv_msgNotification_sound.setMSG(new int[] { SOUNDOPEN, SOUNDCLOSE });
		// Status comes from the same preference keys the handler writes, so the switches reopen in
		// their last saved state.
		sv_msgNotification_shock.setCurrentStatus(shared.getBoolean(
				"defaultShock", true));
		sv_msgNotification_sound.setCurrentStatus(shared.getBoolean(
				"defaultSound", true));
		sv_msgNotification_shock.control();
		sv_msgNotification_sound.control();
		rl_settings_msgNotification_Shock
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		rl_settings_msgNotification_Sound
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});

		iv_logo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MsgNotificationActivity.this.finish();
			}
		});

	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		rl_settings_msgNotification_Shock = (RelativeLayout) this
				.findViewById(R.id.rl_settings_msgNotification_Shock);
		rl_settings_msgNotification_Sound = (RelativeLayout) this
				.findViewById(R.id.rl_settings_msgNotification_Sound);
		sv_msgNotification_shock = (SwitchView) this
				.findViewById(R.id.sv_msgNotification_shock);
		sv_msgNotification_sound = (SwitchView) this
				.findViewById(R.id.sv_msgNotification_sound);
		rl_settings_msgNotification_Sound_text = (TextView) this
				.findViewById(R.id.rl_settings_msgNotification_Sound_text);
		iv_logo = (ImageView) this.findViewById(R.id.iv_logo);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		lv_soundType = (ListView) this.findViewById(R.id.lv_command);
	}

	/**
	 * Shared by both switches; the message code alone decides which preference is updated.
	 */
	private Handler handler = new Handler() {// 接收消息
		public void handleMessage(Message msg) {
			System.out.println(msg.what);
			switch (msg.what) {
			case SOUNDOPEN:
			// Open and close codes take the same path: the stored value is read from the switch's
			// current status, not from which code arrived.
			case SOUNDCLOSE:
				// commit writes synchronously, so the flag is saved before the visibility update.
				shared.edit().putBoolean("defaultSound", sv_msgNotification_sound.isCurrentStatus()).commit();
				// Mirrors the check in onCreate, so the sound-type views are hidden whenever sound
				// is off.
				if (!sv_msgNotification_sound.isCurrentStatus()) {
					rl_settings_msgNotification_Sound_text
							.setVisibility(View.GONE);
					lv_soundType.setVisibility(View.GONE);
				}else{
					rl_settings_msgNotification_Sound_text.setVisibility(View.VISIBLE);
					lv_soundType.setVisibility(View.VISIBLE);
				}
				break;
			case SHOCKOPEN:
			case SHOCKCLOSE:
				// Vibration only persists its flag; no views depend on it.
				shared.edit().putBoolean("defaultShock", sv_msgNotification_shock.isCurrentStatus())
						.commit();
				break;

			default:
				break;
			}
		};
	};

}
