/*
 * Shows the devices of the current gateway in a pull-to-refresh list read from the local device
 * table, and merges server changes into that table when the user pulls to refresh. newInstance
 * hands out one shared fragment, kept in a static field until onDestroy clears it. onCreateView
 * builds the view, preferences, DAOs and listeners on its first call only and reuses contentView
 * after that. A refresh sends the gateway id and the last stored modify time, applies each
 * returned device as a delete, update or insert, saves the new time, then reloads the list from
 * the table.
 */
package com.telvetia.znjj.activity.shebei;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.telvetia.znjj.R;
import com.telvetia.znjj.activity.BaseFragment;
import com.telvetia.znjj.activity.DrawerlayoutFragment;
import com.telvetia.znjj.activity.MainActivity;
import com.telvetia.znjj.db.dao.GatewayDao;
import com.telvetia.znjj.db.dao.SheBeiDao;
import com.telvetia.znjj.db.table.TB_SheBei;
import com.telvetia.znjj.net.IRespose;
import com.telvetia.znjj.net.RequestManager;
import com.telvetia.znjj.net.bean.DeviceBean;
import com.telvetia.znjj.net.bean.SyncDevicesBean;
import com.telvetia.znjj.net.impl.SyncDeviceRequest;
import com.telvetia.znjj.util.SaveKeyBean;
import com.telvetia.znjj.util.ToastShow;
import com.telvetia.znjj.view.adapter.SheBeiAdapter;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshBase;
import com.telvetia.znjj.view.pull2refresh.PullToRefreshListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class NewDeviceFrag extends BaseFragment {
    public static final String TAG = "Device";

    /**
     * Overwritten by every newInstance call, even when the existing fragment is returned.
     */
    public static SlidingMenu slidingMenu;

    private View contentView;
    private PullToRefreshListView pull_refresh_list;
    private Button btn_add;
    /**
     * Static, so it outlives the instance; each new fragment replaces it when it first builds its
     * view, and the sync callbacks notify it after refilling the list.
     */
    private static SheBeiAdapter adapter = null;

    private TB_SheBei currentItem = null;

    /**
     * The same list object the adapter wraps; the sync callbacks clear and refill it in place, so
     * the adapter sees the new rows without being replaced.
     */
    List<TB_SheBei> list = null;
    private SheBeiDao shebeiDao = null;

    /**
     * Preferences file whose "id" key picks the gateway; every lookup falls back to
     * gatewayDao.getDefaultGateway() when the key is absent.
     */
    SharedPreferences editor = null;
    GatewayDao gatewayDao = null;

    private SharedPreferences sync;
    /**
     * Holds the modify time of the last applied sync under SaveKeyBean.getShebeiMaxTime(); it is
     * read as -1 until a sync has stored one.
     */
    private SharedPreferences shebeiMaxTime;


    /**
     * Shared instance returned by newInstance; null before the first call and after onDestroy.
     */
    private static NewDeviceFrag obj = null;



    /**
     * Returns the cached fragment when there is one, so repeated calls give the same object; only
     * the first call, or one after onDestroy, creates a new fragment.
     */
    public static NewDeviceFrag newInstance(SlidingMenu slidMenu) {
        slidingMenu = slidMenu;
        if(obj == null){
            obj = new NewDeviceFrag();
        }
        return obj;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Device" + "  onCreateView ");
        this.getActivity().setTitle(R.string.item_shebei);
        // One-time setup: when the fragment builds its view again, the inflated view, list,
        // adapter and listeners are reused rather than rebuilt.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.activity_moshi_main, null);
            initWidget();

            editor = this.getActivity().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);

            sync = this.getActivity().getSharedPreferences("sync", Context.MODE_PRIVATE);
            shebeiMaxTime = this.getActivity().getSharedPreferences("maxtime", Context.MODE_PRIVATE);

            gatewayDao = GatewayDao.newInstance(getActivity());
            shebeiDao = SheBeiDao.newInstance(getActivity());

            // getDefaultGateway() runs on every lookup, because the argument is evaluated before
            // getString checks whether "id" exists.
            list = shebeiDao.queryAllByGetewayId(editor.getString("id", gatewayDao.getDefaultGateway()));

            adapter = new SheBeiAdapter(this.getActivity(), list);
            pull_refresh_list.setAdapter(adapter);

            pull_refresh_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    MainActivity.currentItem = 0;
                    Intent intent = new Intent(NewDeviceFrag.this.getActivity(), EditSheBeiActivity.class);
                    // the list view's first row is the pull-to-refresh header
                    intent.putExtra("shebei", list.get(position - 1));
                    NewDeviceFrag.this.startActivity(intent);
                }
            });
            pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    syncDeviceRequest();
                }
            });
            // Opens the editor without a "shebei" extra, unlike a row tap.
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getActivity().startActivity(new Intent(getActivity(), EditSheBeiActivity.class));
                }
            });
        }

        // Runs on every onCreateView, including when contentView is reused.
        pull_refresh_list.setRefreshing(false);

        // A reused view may still be attached to the container it was shown in before; returning a
        // view that already has a parent makes the framework throw IllegalStateException when it
        // adds it again.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next newInstance builds a new fragment, with views of the activity it is shown in.
        obj = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "Device" + "  onActivityCreated ");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "Device" + "  onResume ");
        if (DrawerlayoutFragment.posi == 1) {
            pull_refresh_list.setRefreshing(false);
        }
    }

    private void initWidget() {
        pull_refresh_list = (PullToRefreshListView) contentView.findViewById(R.id.lv_activity_moshi);
        btn_add = (Button) contentView.findViewById(R.id.btn_activity_moshi_add);
    }

    /**
     * Builds the sync request from the current gateway id and the stored modify time; both
     * callbacks end by reloading the list from the table and calling onRefreshComplete, so the
     * pull state always ends.
     */
    private void syncDeviceRequest() {
        SyncDevicesBean info = new SyncDevicesBean();
        info.setGatewayId(editor.getString("id", gatewayDao.getDefaultGateway()));
        // Sends -1 when no sync time has been saved yet.
        info.setModifyTime(shebeiMaxTime.getLong(SaveKeyBean.getShebeiMaxTime(), -1));
        RequestManager.connection(new SyncDeviceRequest(getActivity(), new IRespose<SyncDevicesBean>() {
            @Override
            public void doResult(SyncDevicesBean t, int id) {
                // The table and the saved time change only when the result is nonzero and at least
                // one device came back; otherwise the list is still reloaded below.
                if (t != null && t.getResult() != 0) {
                    List<DeviceBean> list = t.getDevice();
                    if (list != null && list.size() > 0) {
                        // The server's modify time is saved before the rows are applied, and
                        // commit writes it synchronously; the next refresh sends this value.
                        shebeiMaxTime.edit().putLong(SaveKeyBean.getShebeiMaxTime(), t.getModifyTime()).commit();
                        // sync type: 1 = deleted, 2 = modified, otherwise added
                        for (DeviceBean device : list) {
                            switch (device.getSyncType()) {
                                case 1:
                                    shebeiDao.deleteByID(device.getDevicesId());
                                    break;
                                case 2:
                                    // A modified device is rebuilt from all of its fields and
                                    // written over the row with the same device id.
                                    TB_SheBei shebei2 = new TB_SheBei();
                                    shebei2.setDevicesId(device.getDevicesId());
                                    shebei2.setEndCommand(device.getEndCommand());
                                    shebei2.setGatewayId(device.getGatewayId());
                                    shebei2.setName(device.getName());
                                    shebei2.setRemark(device.getRemark());
                                    shebei2.setStartCommand(device.getStartCommand());
                                    shebei2.setStatue(device.getStatue());
                                    shebeiDao.update(device.getDevicesId(), shebei2);
                                    break;
                                // Any other sync type, including 0, inserts the device as a new
                                // row.
                                default:
                                    TB_SheBei shebei = new TB_SheBei();
                                    shebei.setDevicesId(device.getDevicesId());
                                    shebei.setEndCommand(device.getEndCommand());
                                    shebei.setGatewayId(device.getGatewayId());
                                    shebei.setName(device.getName());
                                    shebei.setRemark(device.getRemark());
                                    shebei.setStartCommand(device.getStartCommand());
                                    shebei.setStatue(device.getStatue());
                                    shebeiDao.insert(shebei);
                                    break;
                            }
                        }
                    }
                }
                // Here list is the fragment's field again, since the device list declared above is
                // scoped to the if block.
                list.clear();
                list.addAll(shebeiDao.queryAllByGetewayId(editor.getString("id", gatewayDao.getDefaultGateway())));
                adapter.notifyDataSetChanged();
                pull_refresh_list.onRefreshComplete();

            }

            @Override
            public void doException(Exception e) {
                // On a failed request the table is left unchanged and the list is reloaded from
                // what is already stored, so the user still sees local devices.
                ToastShow.showMessage(R.string.net_error);
                e.printStackTrace();
                list.clear();
                // Reassigns editor from the list view's context; later lookups and refreshes use
                // this instance.
                editor = pull_refresh_list.getContext().getSharedPreferences("defaultGateway", Context.MODE_PRIVATE);

                String gatewayId = editor.getString("id", gatewayDao.getDefaultGateway());
                Log.e(TAG, gatewayId);
                list.addAll(shebeiDao.queryAllByGetewayId(gatewayId));
                adapter.notifyDataSetChanged();
                pull_refresh_list.onRefreshComplete();

            }
        }, 0, true, info));
    }
}
