/*
 * Checks connectivity through the system ConnectivityManager, reached via the context given at
 * construction. A missing service and the lack of an active network both count as offline.
 */
package com.pelronex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Networking {

	private Context context;

	public Networking(Context context) {
		this.context = context;
	}

	/** True when the active network is connected. */
	public boolean isNetworkOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
