/*
 * Puts a pull header above a list that the subclass builds from the same layout attributes, and
 * tracks a pull gesture to show, label and release that header. onInterceptTouchEvent claims a
 * gesture only when the list is already at its top and the finger moves mostly downward.
 * onTouchEvent then lowers the header by half the drag. On release past releaseDistance it calls
 * setRefreshing, which shows the header, spins the icon and calls the listener once. Callers must
 * end each refresh with onRefreshComplete, because setRefreshing ignores calls while refreshing is
 * true.
 */
package com.telvetia.znjj.view.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telvetia.znjj.R;

/**
 * 下拉刷新控件：列表在顶部时往下拉，拉过一定距离松手就刷新
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/** 下拉方式（只有从顶部下拉） */
	public enum Mode {
		PULL_FROM_START
	}

	/** 刷新回调 */
	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	/** 头部：平时收起，下拉和刷新时显示 */
	private final View header, headerContent;
	private final ImageView headerIcon;
	private final TextView headerText;
	private final int touchSlop, releaseDistance;
	private OnRefreshListener<T> listener;
	private boolean refreshing, pulling;
	private float downX, downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 80 dp in pixels: at density 2 the pull must cover 160 px to trigger a refresh.
		releaseDistance = (int) (80 * getResources().getDisplayMetrics().density);
		// 布局里写在本控件上的列表属性（如 numColumns）也交给里面的列表，id 只留给本控件
		refreshableView = createRefreshableView(context, attrs);
		// The inner list is built from the same attributes and would otherwise take this control's
		// id, so findViewById would return the inner list.
		refreshableView.setId(NO_ID);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical_view, null);
		// Only this inner part is hidden and shown; the header itself stays attached.
		headerContent = header.findViewById(R.id.lv_footerview);
		headerIcon = (ImageView) header.findViewById(R.id.lv_footview_image);
		headerIcon.setBackgroundResource(R.drawable.footview_refresh_bottom_img);
		headerText = (TextView) header.findViewById(R.id.lv_footview_txt);
		addHeader(header);
		// Height 0 with weight 1 gives the list all the height left under the header.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 头部放在列表上面 */
	protected void addHeader(View header) {
		addView(header);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** 只支持从顶部下拉 */
	public void setMode(Mode mode) {
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * 进入刷新状态并回调刷新监听（各页面第一次同步就是这样开始的）；正在刷新时不重复回调
	 * @param doScroll 头部直接显示，没有滚动动画，参数只为兼容调用
	 */
	public final void setRefreshing(boolean doScroll) {
		// A second call while refreshing returns here, so the listener is called only once per
		// refresh.
		if (refreshing) {
			return;
		}
		refreshing = true;
		showHeader(R.string.pull_to_refresh_refreshing_label, 0);
		headerIcon.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotateicon));
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	/** 刷新结束，收起头部；不在刷新时调用也无妨 */
	public final void onRefreshComplete() {
		refreshing = false;
		headerIcon.clearAnimation();
		headerContent.setVisibility(GONE);
		// Zero top padding removes any pull offset left over from the gesture.
		header.setPadding(0, 0, 0, 0);
	}

	private void showHeader(int label, int pullOffset) {
		headerText.setText(label);
		headerContent.setVisibility(VISIBLE);
		header.setPadding(0, pullOffset, 0, 0);
	}

	public void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		refreshableView.setOnItemLongClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		refreshableView.setOnScrollListener(listener);
	}

	/** 列表已在顶部、手指往下移过 touchSlop 时接管触摸 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = ev.getY() - downY;
			// Checked again on every move until it turns true. With an 8 px slop at the list's
			// top, a move of 30 px down and 10 px sideways claims the gesture; the same move in a
			// list scrolled away from its top does not.
			pulling = dy > touchSlop && dy > Math.abs(ev.getX() - downX)
					&& !refreshableView.canScrollVertically(-1);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false for unclaimed gestures leaves them to the list.
		if (!pulling) {
			return false;
		}
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			showHeader(dy >= releaseDistance ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label, (int) Math.max(0, dy) / 2);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// Only a lift past the threshold refreshes; a cancel, or a lift short of it, collapses
			// the header.
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= releaseDistance) {
				setRefreshing();
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}
}
