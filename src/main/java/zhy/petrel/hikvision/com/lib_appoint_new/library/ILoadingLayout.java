/*
 * Declares six setters for a loading layout: pull, release, refreshing and last-updated labels, a
 * text typeface and a loading drawable.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setPullLabel(CharSequence pullLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setTextTypeface(Typeface tf);

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);
}
