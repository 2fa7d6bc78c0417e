// Stand-in for Android-PullToRefresh's PullToRefreshBase (not served by any registry): a vertical layout holding
// the refreshable view between a header and a footer indicator; a pull past the threshold at the top (or bottom)
// edge, or setRefreshing(), shows the indicator and calls the OnRefreshListener2; onRefreshComplete hides it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which edges may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Called when a pull from the top (down) or from the bottom (up) asks for a refresh. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int NONE = 0, PULLING_START = 1, PULLING_END = 2;

    private final T refreshableView;
    private final IndicatorView header;
    private final IndicatorView footer;
    private final int touchSlop;
    private final int threshold;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private int pullState = NONE;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64,
                context.getResources().getDisplayMetrics());
        header = new IndicatorView(context, "下拉刷新", "松开刷新", "正在刷新...");
        footer = new IndicatorView(context, "上拉加载更多", "松开加载", "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** The real inner view (e.g. the ListView) that holds the content. */
    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.PULL_FROM_START : mode;
    }

    /** Labels of the top indicator, the bottom one, or both. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.pullLabel = label;
                if (includeEnd) footer.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.refreshingLabel = label;
                if (includeEnd) footer.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.releaseLabel = label;
                if (includeEnd) footer.releaseLabel = label;
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Starts a refresh from the top edge as if the user had pulled down: shows the indicator, calls onPullDownToRefresh. */
    public final void setRefreshing() {
        startRefresh(true);
    }

    /** Ends the refresh in progress and hides the indicators. */
    public final void onRefreshComplete() {
        refreshing = false;
        pullState = NONE;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        IndicatorView indicator = fromStart ? header : footer;
        (fromStart ? footer : header).setVisibility(GONE);
        indicator.setText(indicator.refreshingLabel);
        indicator.setVisibility(VISIBLE);
        if (listener != null) {
            if (fromStart) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pullState = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                detectPull(event.getY() - downY);
                break;
            default:
                break;
        }
        return pullState != NONE;
    }

    private void detectPull(float dy) {
        if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
            pullState = PULLING_START;
        } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pullState = PULLING_END;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || mode == Mode.DISABLED) {
            return super.onTouchEvent(event);
        }
        if (pullState == NONE) {
            // Reached when no child took the gesture (e.g. an empty list): follow it here.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
                return true;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                detectPull(event.getY() - downY);
            }
            if (pullState == NONE) {
                return super.onTouchEvent(event);
            }
        }
        float distance = Math.abs(event.getY() - downY);
        IndicatorView indicator = pullState == PULLING_START ? header : footer;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                indicator.setText(distance >= threshold ? indicator.releaseLabel : indicator.pullLabel);
                indicator.setVisibility(VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
                boolean fromStart = pullState == PULLING_START;
                pullState = NONE;
                if (distance >= threshold) {
                    startRefresh(fromStart);
                } else {
                    indicator.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullState = NONE;
                indicator.setVisibility(GONE);
                return true;
            default:
                return true;
        }
    }

    /** The header or footer indicator: one line of text, hidden unless a pull or refresh is in progress. */
    private static final class IndicatorView extends TextView {
        CharSequence pullLabel;
        CharSequence releaseLabel;
        CharSequence refreshingLabel;

        IndicatorView(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
            super(context);
            pullLabel = pull;
            releaseLabel = release;
            refreshingLabel = refreshing;
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    context.getResources().getDisplayMetrics());
            setPadding(pad, pad, pad, pad);
            setGravity(Gravity.CENTER);
            setTextColor(0xff666666);
            setVisibility(GONE);
        }
    }
}
