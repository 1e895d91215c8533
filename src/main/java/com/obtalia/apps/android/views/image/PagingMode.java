/*
 * Names two paging modes, BY_PAGE and BY_LAST_IDX.
 */
package com.obtalia.apps.android.views.image;

public enum PagingMode {

	BY_PAGE,
	BY_LAST_IDX ;
}
