/*
 * Shows alarm messages as an expandable list in which each alarm is a group row with its title and
 * send time, and its single child row holds the alarm text and a delete button. Clicks do not
 * change data here: the delete button and the load-more button post messages to the Handler given
 * to the constructor, and that handler's owner acts on them. The last entry of groupList can be a
 * placeholder whose messageId selects a load-more button or a progress bar instead of an alarm
 * row.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.message.AlarmFragment;
import com.telvetia.znjj.db.dao.AlarmDao;
import com.telvetia.znjj.db.table.TB_Alarm;
import com.telvetia.znjj.util.DateTool;

import java.util.List;

/**
 * @Description: 联动报警信息列表adapter
 */
public class AlarmAdapter extends BaseExpandableListAdapter {

	/**
	 * One entry per group row; the last entry may be a placeholder whose messageId (0 or -1) marks
	 * the load-more row rather than a real alarm.
	 */
	private List<TB_Alarm> groupList;
	/**
	 * Read only by getChild; the child row's text is taken from groupList instead.
	 */
	private List<List<TB_Alarm>> childList;
	private Context context;
	private AlarmDao dao;
	private Handler handler;

	public AlarmAdapter(Context context, List<TB_Alarm> groupList, List<List<TB_Alarm>> childList,
			Handler handler) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
		this.dao = AlarmDao.newInstance(context);
		this.handler=handler;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The layout is inflated and its views looked up only for a new view; a recycled view
			// reuses the holder stored in its tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_settings_usermsg_child_item, null);
			holder.tv_content = (TextView)convertView. findViewById(R.id.tv_personalemail_child_content);
			holder.btn_del = (Button) convertView.findViewById(R.id.btn_personalemail_child_del);
			holder.tv_content.setTextColor(Color.WHITE);
			holder.tv_content.setPadding(0, 5, 0, 8);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The child shows the group's own alarm content, indented by eight leading spaces.
		holder.tv_content.setText("        "+groupList.get(groupPosition).getMessageContent());
		/**
		 * 删除当前报警信息
		 */
		final TB_Alarm bean=groupList.get(groupPosition);
		msgBean=bean;
		// The listener is replaced on every bind, so a recycled row posts the alarm it shows now,
		// not the one it was inflated for; the handler gets what=888 with obj set to that alarm.
		holder.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg=new Message();
				msg.obj=bean;
				msg.what=888;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	TB_Alarm msgBean = null;

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each alarm group has exactly one child, its content row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_settings_usermsg_item, null);
			holder.tv_emailTime = (TextView) convertView.findViewById(R.id.tv_personalemail_time);
			holder.tv_emailTitle = (TextView) convertView.findViewById(R.id.tv_personalemail_title);
			holder.btn_addmore=(Button)convertView.findViewById(R.id.btn_addmore);
			holder.pd_loading=(ProgressBar)convertView.findViewById(R.id.pd_loading);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/*
		 * 加载更多
		 */
		if(groupPosition==(groupList.size()-1)&&groupList.get(groupList.size()-1).getMessageId()==0){
			System.err.println("===========000");
			holder.tv_emailTime.setVisibility(View.GONE);
			holder.tv_emailTitle.setVisibility(View.GONE);
			holder.btn_addmore.setVisibility(View.VISIBLE);
			holder.pd_loading.setVisibility(View.GONE);
			holder.btn_addmore.setVisibility(View.VISIBLE);
			holder.onclick();
		}else if(groupPosition==(groupList.size()-1)&&groupList.get(groupList.size()-1).getMessageId()==-1){
			System.err.println("===========-1-1--1-1-1-1-1-1-1-");
			holder.tv_emailTime.setVisibility(View.GONE);
			holder.tv_emailTitle.setVisibility(View.GONE);
			holder.pd_loading.setVisibility(View.VISIBLE);
			holder.btn_addmore.setVisibility(View.GONE);
		}else{
			holder.tv_emailTime.setVisibility(View.VISIBLE);
			holder.tv_emailTitle.setVisibility(View.VISIBLE);
			holder.btn_addmore.setVisibility(View.GONE);
			holder.pd_loading.setVisibility(View.GONE);
			holder.tv_emailTime.setText(DateTool.parseDate(1, Long.valueOf(groupList.get(
					groupPosition).getSendTime())));
			// A messagemark of -1 draws black text; any other mark draws light gray,
			// rgb(200,200,200).
			if(groupList.get(groupPosition).getMessagemark()==-1){
				holder.tv_emailTitle.setTextColor(Color.BLACK);
				holder.tv_emailTime.setTextColor(Color.BLACK);
			}else{
				holder.tv_emailTitle.setTextColor(Color.rgb(200, 200, 200));
				holder.tv_emailTime.setTextColor(Color.rgb(200, 200, 200));
			}
			holder.tv_emailTitle.setText(groupList.get(groupPosition)
					.getMessageTitle());
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Inner, non-static class, so onclick can reach the adapter's handler.
	 */
	private class ViewHolder {
		private TextView tv_emailTitle;
		private TextView tv_emailTime;
		private TextView tv_content;
		private Button btn_del;
		private CheckBox cb_delEmail;
		private RelativeLayout footerview;
		private Button btn_addmore;
		private ProgressBar pd_loading;
		
		
		//点击加载更多数据
		public void onclick(){
			btn_addmore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					handler.sendEmptyMessage(AlarmFragment.MSGSYNC);
				}
			});
		}
		
	}

}
