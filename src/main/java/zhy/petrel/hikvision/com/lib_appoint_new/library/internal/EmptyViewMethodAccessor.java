/*
 * Declares a public and an internal setter for an empty view.
 */
package zhy.petrel.hikvision.com.lib_appoint_new.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);

}
