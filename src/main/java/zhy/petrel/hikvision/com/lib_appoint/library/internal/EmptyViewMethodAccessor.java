/*
 * Declares two setters for an empty view, one public and one marked internal.
 */
package zhy.petrel.hikvision.com.lib_appoint.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);

    public void setEmptyView(View emptyView);
	
}
