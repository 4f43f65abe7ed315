/*
 * A two-half toggle control that reports each tap as a Message to an injected Handler. init puts
 * the close half on the left and the open half on the right, with equal weight, and starts with
 * the closed look. A tap on either half flips currentStatus and posts a message whose what comes
 * from MSG and whose arg1 is the stored arg1. It then redraws through control. setHandler and
 * setMSG must be called before the first tap.
 */
package com.telvetia.znjj.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvetia.znjj.R;

public class SwitchView extends LinearLayout implements View.OnClickListener {
	
	//OPEN ID
	private final int OpenId = 777;
	private final int CloseId = 888;
	
	private String OPEN = "\u6253\u5f00";
	private String CLOSE = "\u5173\u95ed";
	private String INIT = "";
	
	private int OpenColor = Color.argb(255, 0, 135, 135);
	private int CloseColor = Color.argb(255, 102, 102, 102);
	private int BackgroundColor = Color.argb(255, 51, 51, 51);
	private int WhiteTextColor = Color.WHITE;
	private int TRANSPARENTColor = Color.TRANSPARENT;
	

	public final static int CloseStatus = 555;
	public final static int OpenStatus = 666;
	
	public int[] getMSG() {
		return MSG;
	}
	
	
	public void setMSG(int[] mSG) {
		MSG = mSG;
	}
	
	private boolean currentStatus =false;

	public boolean isCurrentStatus() {
		return currentStatus;
	}

	/**
	 * Only stores the flag; call control afterwards so the halves show it.
	 */
	public void setCurrentStatus(boolean currentStatus) {
		this.currentStatus = currentStatus;
	}
	
	/**
	 * Message codes: index 0 is sent when the switch turns on and index 1 when it turns off, so
	 * the array needs at least two entries.
	 */
	private int MSG[];
	private int arg1;
	public int getArg1() {
		return arg1;
	}

	public void setArg1(int arg1) {
		this.arg1 = arg1;
	}

	private TextView tv_Open = null;
	private TextView tv_Close = null;
	
	private void init(Context context){
		this.setOrientation(HORIZONTAL);
		this.tv_Open = new TextView(context);
		this.tv_Close = new TextView(context);
		this.addView(tv_Close);
		this.addView(tv_Open);
		tv_Open.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1));
		tv_Open.setGravity(Gravity.CENTER);
		tv_Close.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1));
		tv_Close.setGravity(Gravity.CENTER);
		
		tv_Open.setId(OpenId);
		tv_Close.setId(CloseId);
		
		tv_Open.setOnClickListener(this);
		tv_Close.setOnClickListener(this);
		
		tv_Open.setBackgroundResource(R.drawable.switchview_open);
		tv_Close.setBackgroundResource(R.drawable.switchview_close);
		
		// Matches the initial look to currentStatus, which starts false.
		closeStauts();
	}
	
	public SwitchView(Context context) {
		super(context);
		init(context);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 控制状态
	 */
	public void control() {

		// Example: after setCurrentStatus(true), control highlights the open half and clears the
		// close half's background.
		if (isCurrentStatus()) {
			 openStauts();
		} else {
            closeStauts();
		}
	}

    /** 打开状态 */
	private void openStauts() {
		tv_Open.setBackgroundResource(R.drawable.switchview_open);
		tv_Close.setBackgroundColor(Color.TRANSPARENT);
	}

    /** 关闭状态 */
	private void closeStauts() {
		tv_Close.setBackgroundResource(R.drawable.switchview_close);
		tv_Open.setBackgroundColor(Color.TRANSPARENT);
	}
	
	
	@Override
	public void onClick(View v) {
		// Example: if the switch is off and tapped, the status becomes true and the message
		// carries what MSG[0]; the next tap sends MSG[1].
		setCurrentStatus(!isCurrentStatus());
		if(isCurrentStatus()){
			Message msg = this.getHandler().obtainMessage();
    		msg.what=MSG[0];
    		msg.arg1 = getArg1();
    		getHandler().sendMessage(msg); 
		}else{
			Message msg = this.getHandler().obtainMessage();
    		msg.what=MSG[1];
    		msg.arg1 = getArg1();
    		getHandler().sendMessage(msg); 
		}
		control();
	}
	
	//handler 处理者
	private Handler handler = null;
	/**
	 * Overrides View.getHandler so that messages go to the handler given by setHandler, which
	 * stays null until then.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
