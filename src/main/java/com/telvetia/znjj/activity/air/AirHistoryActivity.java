/*
 * Charts server-side air history (PM, temperature, humidity) for the stored default gateway over
 * an hourly, daily or monthly period. isType records the selected series and flag the selected
 * period. A period button updates flag and sends a new request. Each response is parsed into
 * per-series maps and then passed to onClick with the selected series button, which redraws the
 * chart. A series button only swaps the chart's data from the maps already held and sends no
 * request, and the logo image closes the screen.
 */
package com.telvetia.znjj.activity.air;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseActivity;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.AirHistoryBean;
import com.telvetia.znjj.net.impl.AirHistoryRequest;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.MyChartView;

import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class AirHistoryActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;
	private Button history_pm,history_remperature,history_humidity,history_hours,history_day,history_month;
	private String gatewayStr;//网关id
	private SharedPreferences gateway;//网关
	private ImageView iv_logo;
	
	private MyChartView myCharView;
	/**
	 * Each map is keyed by the point's position in the server string (0.0, 1.0, …) and holds that
	 * point's value. A map stays null until a response carries its series, and keeps its old
	 * contents if a later response leaves that series out.
	 */
	private HashMap<Double, Double> mappm,mapremperature,maphumidity;
	/**
	 * Selected series: 1 PM, 2 temperature, 3 humidity.
	 */
	private int isType = 1;
	/**
	 * Selected period, sent with each request: 1 hours, 2 days, 3 months.
	 */
	private int flag = 1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout is
		// set afterwards.
		getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_air_history);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.command_titlebar_onup_noother);

		initWidget();
		/**获取网络历史数据**/
		RequestAirHistory();
		
		tv_title.setText(R.string.air_history);
		
		history_pm.setOnClickListener(this);
		history_remperature.setOnClickListener(this);
		history_humidity.setOnClickListener(this);
		history_hours.setOnClickListener(this);
		history_day.setOnClickListener(this);
		history_month.setOnClickListener(this);
		iv_logo.setOnClickListener(this);
	}
	
	private void initWidget() {
		history_pm = (Button) findViewById(R.id.history_pm);
		history_remperature = (Button) findViewById(R.id.history_remperature);
		history_humidity = (Button) findViewById(R.id.history_humidity);
		history_hours = (Button) findViewById(R.id.history_hours);
		history_day = (Button) findViewById(R.id.history_day);
		history_month = (Button) findViewById(R.id.history_month);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_title = (TextView) findViewById(R.id.tv_title);

		myCharView = (MyChartView) findViewById(R.id.history_menulist);
		
		// The screen starts with PM and hours highlighted, matching the starting isType and flag
		// of 1.
		history_pm.setBackgroundResource(R.color.air_history_btn_bg);
		history_hours.setBackgroundResource(R.color.air_history_btn_bg);
		
	}
	
	/**曲线接口**/
	private void getCurve(HashMap<Double, Double> map,String Xunit,String Yunit)
	{
		// map may still be null when its series has not arrived, and the chart receives it
		// unchanged. The caller supplies the axis units.
		myCharView.SetTuView(map,100,50,Xunit,Yunit,true);
		myCharView.setTotalvalue(50);
		myCharView.setPjvalue(10);
		myCharView.setMap(map);
		myCharView.setMargint(20);
		myCharView.setMarginb(100);
		myCharView.setMstyle(MyChartView.Mstyle.Line);
	}
	
	
	/**获取服务器空气质量历史数据**/
	private void RequestAirHistory()
	{
		gateway = getSharedPreferences("defaultGateway",
				Context.MODE_PRIVATE);
	    // An empty id is sent if no default gateway has been stored.
	    gatewayStr = gateway.getString("id", "");
	    AirHistoryBean rh=new AirHistoryBean();
		rh.setGatewayId(gatewayStr);
		rh.setFlag(flag);
		// doResult handles both a bean and a null result. doException is empty, so a failed
		// request leaves the chart as it was.
		RequestManager.connection(new AirHistoryRequest(getApplication(), new IRespose<AirHistoryBean>() {
			@Override
			public void doResult(AirHistoryBean t, int id) {
				// A null bean shows an error toast but still reaches the redraw below, using the
				// maps kept from earlier responses.
				if(t==null){
					ToastShow.showMessage(R.string.net_login_getMsg_error);
				}else if(t.getResult()==1){
					if(t.getHumidity()!=null){
						Log.e("JSON", t.getHumidity());
						// Values are space separated: "45 50 48" gives {0.0=45.0, 1.0=50.0,
						// 2.0=48.0}. A token that is not a number makes Double.valueOf throw.
						String[] HumidityStr=t.getHumidity().split(" ");
						maphumidity=new HashMap<Double, Double>();
						for(int i=0;i<HumidityStr.length;i++){
							maphumidity.put(i*1.0, Double.valueOf(HumidityStr[i]));
						}
					}
					if(t.getPm()!=null){
						Log.e("JSON", t.getPm());
						String[] pmStr=t.getPm().split(" ");
						mappm=new HashMap<Double, Double>();
						for(int i=0;i<pmStr.length;i++){
							mappm.put(i*1.0, Double.valueOf(pmStr[i]));
						}
					}
					if(t.getTemp()!=null){
						Log.e("JOSN", t.getTemp());
						String[] tempStr=t.getTemp().split(" ");
						mapremperature=new HashMap<Double, Double>();
						for(int i=0;i<tempStr.length;i++){
							mapremperature.put(i*1.0, Double.valueOf(tempStr[i]));
						}
					}
				}else if(t.getResult()==0){
					
				}
				// Redraws the series whose button is highlighted (isType 1 PM, 2 temperature, 3 humidity).
				onClick(isType==1?history_pm:isType==2?history_remperature:history_humidity);
			}
			@Override
			public void doException(Exception e) {
			}
		}, 0, true, rh));
	}
	
	/**控件点击事件**/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_pm://PM历史记录
			isType=1;
			history_pm.setBackgroundResource(R.color.air_history_btn_bg);
			history_remperature.setBackgroundResource(R.color.air_history_unbtn_bg);
			history_humidity.setBackgroundResource(R.color.air_history_unbtn_bg);
			// Hourly data labels the x axis "h"; day and month both use "d".
			if(flag==1){
				getCurve(mappm,"h","PH");
			}else if(flag==2){
				getCurve(mappm,"d","PH");
			}else{
				getCurve(mappm,"d","PH");
			}
			// postInvalidate asks the chart to redraw with the settings just applied.
			myCharView.postInvalidate();
			break;
		case R.id.history_remperature://温度历史记录
			isType=2;
			history_pm.setBackgroundResource(R.color.air_history_unbtn_bg);
			history_remperature.setBackgroundResource(R.color.air_history_btn_bg);
			history_humidity.setBackgroundResource(R.color.air_history_unbtn_bg);
			if(flag==1){
				getCurve(mapremperature,"h","℃");
			}else if(flag==2){
				getCurve(mapremperature,"d","℃");
			}else{
				getCurve(mapremperature,"d","℃");
			}
			myCharView.postInvalidate();
			break;
		case R.id.history_humidity://湿度历史记录
			isType=3;
			history_pm.setBackgroundResource(R.color.air_history_unbtn_bg);
			history_remperature.setBackgroundResource(R.color.air_history_unbtn_bg);
			history_humidity.setBackgroundResource(R.color.air_history_btn_bg);
			if(flag==1){
				getCurve(maphumidity,"h","%");
			}else if(flag==2){
				getCurve(maphumidity,"d","%");
			}else{
				getCurve(maphumidity,"d","%");
			}
			myCharView.postInvalidate();
			break;
		case R.id.history_hours://小时
			// A period button only sets flag and moves the highlight. The chart is redrawn when
			// the new response arrives and doResult calls onClick.
			flag=1;
			history_hours.setBackgroundResource(R.color.air_history_btn_bg);
			history_day.setBackgroundResource(R.color.air_history_unbtn_bg);
			history_month.setBackgroundResource(R.color.air_history_unbtn_bg);
			RequestAirHistory();
			break;
		case R.id.history_day://天
			flag=2;
			history_hours.setBackgroundResource(R.color.air_history_unbtn_bg);
			history_day.setBackgroundResource(R.color.air_history_btn_bg);
			history_month.setBackgroundResource(R.color.air_history_unbtn_bg);
			RequestAirHistory();
			break;
		case R.id.history_month://月
			flag=3;
			history_hours.setBackgroundResource(R.color.air_history_unbtn_bg);
			history_day.setBackgroundResource(R.color.air_history_unbtn_bg);
			history_month.setBackgroundResource(R.color.air_history_btn_bg);
			RequestAirHistory();
			break;
		case R.id.iv_logo:finish();break;
		}
	}
}
