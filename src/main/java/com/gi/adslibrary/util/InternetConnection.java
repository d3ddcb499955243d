package com.gi.adslibrary.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {

	/**
	 * Método checkConnection.
	 *
	 * @param context Context
	 * @return true when the active network is connected
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network. That counts as
		// offline, as does a network that is still connecting.
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
