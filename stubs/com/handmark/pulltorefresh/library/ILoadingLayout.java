// Stand-in for Android-PullToRefresh's ILoadingLayout (not served by any registry): the texts shown by a pull indicator.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    /** Text shown while the user pulls, before the release point. */
    void setPullLabel(CharSequence pullLabel);

    /** Text shown while the refresh runs (until onRefreshComplete). */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Text shown once the pull is far enough that letting go starts a refresh. */
    void setReleaseLabel(CharSequence releaseLabel);
}
