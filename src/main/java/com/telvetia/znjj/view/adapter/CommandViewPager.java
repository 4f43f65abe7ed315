/*
 * Supplies the three message pages (alarm, message, notice) to a ViewPager, creating a new
 * fragment each time getItem is called. The page count and tab titles both come from the titles
 * array.
 */
package com.telvetia.znjj.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.telvetia.znjj.activity.message.AlarmMsgFragment;
import com.telvetia.znjj.activity.message.MsgInfoFragment;
import com.telvetia.znjj.activity.message.MsgNoticeFragment;

/**
 * @description: 消息页面viewpager（报警、消息、通知）
 */

public class CommandViewPager extends FragmentStatePagerAdapter {
    public String[] titles;
    public int flag;

    public CommandViewPager(FragmentManager fm, String[] titles, int flag) {
        super(fm);
        this.titles = titles;
        this.flag = flag;
    }

    @Override
    public Fragment getItem(int position) {
        Log.i("TAG",position+"");
        // Position 0 is the alarm fragment and 1 the message fragment; any other position gets a
        // notice fragment, so a titles array longer than three repeats it.
        if (position == 0) {
            return AlarmMsgFragment.newInstance();
        }else if(position == 1){
            return MsgInfoFragment.newInstance();
        } else {
            return MsgNoticeFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The page count is the title count, so titles and pages must line up.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
