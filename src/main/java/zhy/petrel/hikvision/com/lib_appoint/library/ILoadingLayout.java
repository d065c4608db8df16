/*
 * Declares setters for the texts a loading layout shows in its pull, release, refreshing and
 * last-updated states, plus its drawable and typeface.
 */
package zhy.petrel.hikvision.com.lib_appoint.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    void setTextTypeface(Typeface tf);

}
