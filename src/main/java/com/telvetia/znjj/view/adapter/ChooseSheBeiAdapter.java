/*
 * Lists devices with a checkbox each, pre-checking those whose device id is in the ids list given
 * to the constructor. The checked state per position lives in a static map built by init and read
 * on every bind. Each row shows the device remark, or the name when the remark is empty.
 */
package com.telvetia.znjj.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.db.table.TB_SheBei;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 选择设备
 */

public class ChooseSheBeiAdapter extends BaseAdapter {
private List<TB_SheBei> list;
private Context context;
private List<Integer> ids;
/**
 * Static, so it is shared by all instances and replaced by each init; it maps list position to
 * checked.
 */
public static Map<Integer,Boolean> isSelected;  
public ChooseSheBeiAdapter(List<TB_SheBei> list,Context context,List<Integer> ids){
	this.list=list;
	this.context=context;
	this.ids=ids;
	init();
}

/**
 * Example: ids [3,7] with devices whose ids are 7 and 5 gives {0:true, 1:false}.
 */
public void init(){
	// 初始化数据  
    isSelected = new HashMap<Integer, Boolean>();  
    for (int i = 0; i < list.size(); i++) {  
       if(!ids.contains(list.get(i).getDevicesId())){
    	   isSelected.put(i, false);
       }else{
    	   isSelected.put(i, true);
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
		return 0;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		
		ViewHolder holder;
		if(contentView==null){
			contentView=LayoutInflater.from(context).inflate(R.layout.activity_moshi_chooseshebei_item, null);
			holder=new ViewHolder();
			holder.tv_name=(TextView)contentView.findViewById(R.id.tv_shebeiname);
			holder.checkbox=(CheckBox) contentView.findViewById(R.id.cb_choose);
			contentView.setTag(holder);
		}else{
			holder=(ViewHolder) contentView.getTag();
		}
		
		 // The state is read from the map on every bind, so a recycled row shows its own
		 // position's state.
		 holder.checkbox.setChecked(isSelected.get(position));
		// The remark is used unless it is exactly the empty string, in which case the name is
		// used.
		if("".equals(list.get(position).getRemark())){
			holder.tv_name.setText(list.get(position).getName());
		}else{
			holder.tv_name.setText(list.get(position).getRemark());
		}
		holder.position=position;
		return contentView;
	}
	
	public  class ViewHolder{
		public TextView tv_name;
		public CheckBox checkbox;
		private int position;
		/**
		 * The listener writes the box state into isSelected under the position the holder was last
		 * bound to.
		 */
		private void onclick(){
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isSelected.put(position, isChecked);
				}
			});
		}
	}

}
