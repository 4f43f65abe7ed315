/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib, not served by any registry here),
 * written from the app's own calls. The menu (behind view) lies under the content (above view).
 * Showing the menu moves the content to the right and leaves a strip of it in view. A tap or a
 * drag on that strip closes the menu again.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** The closed menu opens only by a drag that starts at the left edge of the content. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** The closed menu opens by a drag anywhere on the content. */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** Called when the menu starts to open. */
	public interface OnOpenListener {
		void onOpen();
	}

	/** Called once the menu is open. */
	public interface OnOpenedListener {
		void onOpened();
	}

	/** Called when the menu starts to close. */
	public interface OnCloseListener {
		void onClose();
	}

	private View behind, above;
	private int touchMode = TOUCHMODE_MARGIN;
	private boolean showing, canDrag, dragging;
	private float downX, downY;
	private final int touchSlop, margin, contentStrip;
	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		margin = (int) (32 * density);
		// The strip of content left showing is fixed at 60 dp here, whereas the library takes it
		// from setBehindOffset.
		contentStrip = (int) (60 * density);
	}

	/** Sets the view that lies under the content. */
	public void setMenu(View view) {
		behind = view;
		addView(view, 0);
		behind.setVisibility(INVISIBLE);
	}

	/** Sets the view that slides aside. */
	public void setContent(View view) {
		above = view;
		addView(view);
	}

	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	/**
	 * The content jumps into place here and onOpen and onOpened fire together, unlike the library,
	 * which scrolls the content smoothly and calls onOpened only when the scroll ends.
	 */
	public void showMenu() {
		setOffset(openOffset());
		if (!showing) {
			showing = true;
			if (openListener != null) {
				openListener.onOpen();
			}
			if (openedListener != null) {
				openedListener.onOpened();
			}
		}
	}

	public void showContent() {
		setOffset(0);
		if (showing) {
			showing = false;
			if (closeListener != null) {
				closeListener.onClose();
			}
		}
	}

	/** The content's offset while the menu is open. */
	private int openOffset() {
		return Math.max(0, getWidth() - contentStrip);
	}

	private void setOffset(float x) {
		above.setTranslationX(x);
		behind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The width is known only now, and it changes when the screen turns.
		if (!dragging) {
			setOffset(showing ? openOffset() : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// With the menu open only the strip of content moves, and it takes the whole touch.
			canDrag = showing ? downX >= above.getTranslationX()
					: touchMode == TOUCHMODE_FULLSCREEN || downX <= margin;
			return showing && canDrag;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev);
	}

	/** A drag starts once the touch moves sideways past the slop, in the direction the content can go. */
	private boolean startsDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (canDrag && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
				&& (showing ? dx < 0 : dx > 0)) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canDrag) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (startsDrag(ev)) {
				float x = (showing ? openOffset() : 0) + ev.getX() - downX;
				setOffset(Math.max(0, Math.min(openOffset(), x)));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A drag settles on the nearer side; a tap on the strip closes the menu.
			if (dragging && above.getTranslationX() > openOffset() / 2) {
				showMenu();
			} else if (dragging || showing) {
				showContent();
			}
			dragging = false;
			break;
		}
		return true;
	}
}
