// Stand-in for com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView (SwipeRecyclerView
// library): the stand-in RecyclerView whose rows open a menu on a left swipe. The menu is the
// right menu that the SwipeMenuCreator builds for the row's view type; a swipe to the right, or
// smoothCloseMenu(), closes it. Tapping a menu item tells the listener that row's adapter
// position; taps on the row itself reach the row's own views.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The left menu that the creator fills is never shown here, whereas the library opens it on a
 * swipe to the right. The right menu appears all at once when the finger lifts, and
 * smoothCloseMenu() removes it at once; the library instead slides the row with the finger and
 * animates the close. Menu items show only an image, without the text or background that the
 * library's items can carry.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener itemClickListener;
    private SwipeRow openRow;
    private float downX;
    private float downY;
    private boolean swiping;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void smoothCloseMenu() {
        if (openRow != null) {
            openRow.removeView(openRow.menuView);
            openRow = null;
        }
    }

    @Override
    protected View wrapRow(ViewHolder holder) {
        openRow = null;
        return new SwipeRow(getContext(), holder);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSwipe(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isSwipe(event)) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP) {
                swiping = false;
                smoothCloseMenu();
                if (event.getX() < downX) {
                    openMenu(rowAt(downY));
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Follows one gesture; true once it has moved further sideways than up or down. */
    private boolean isSwipe(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            swiping = false;
        } else if (!swiping && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(event.getX() - downX);
            swiping = dx > touchSlop && dx > Math.abs(event.getY() - downY);
            if (swiping && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return swiping;
    }

    private SwipeRow rowAt(float y) {
        ViewGroup rows = (ViewGroup) getChildAt(0);
        float rowY = y + getScrollY() - rows.getTop();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (rowY >= row.getTop() && rowY < row.getBottom()) {
                return (SwipeRow) row;
            }
        }
        return null;
    }

    private void openMenu(SwipeRow row) {
        if (row == null || menuCreator == null) {
            return;
        }
        SwipeMenu leftMenu = new SwipeMenu();
        SwipeMenu rightMenu = new SwipeMenu();
        menuCreator.onCreateMenu(leftMenu, rightMenu, row.holder.getItemViewType());
        if (rightMenu.getMenuItems().isEmpty()) {
            return;
        }
        row.menuView.removeAllViews();
        for (SwipeMenuItem item : rightMenu.getMenuItems()) {
            ImageView button = new ImageView(getContext());
            button.setImageResource(item.getImage());
            button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            button.setOnClickListener(row);
            row.menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
        }
        row.addView(row.menuView);
        openRow = row;
    }

    /** A row: the item view, and the menu beside it while the menu is open. */
    private final class SwipeRow extends LinearLayout implements View.OnClickListener {
        final ViewHolder holder;
        final LinearLayout menuView;

        SwipeRow(Context context, ViewHolder holder) {
            super(context);
            this.holder = holder;
            setGravity(Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams itemParams = holder.itemView.getLayoutParams();
            LayoutParams params = itemParams == null ? generateDefaultLayoutParams()
                    : (LayoutParams) generateLayoutParams(itemParams);
            params.width = 0;
            params.weight = 1;
            addView(holder.itemView, params);
            menuView = new LinearLayout(context);
            menuView.setGravity(Gravity.CENTER_VERTICAL);
        }

        @Override
        public void onClick(View menuItem) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(new SwipeMenuBridge(SwipeMenuRecyclerView.this,
                        holder.getAdapterPosition()));
            }
        }
    }
}
