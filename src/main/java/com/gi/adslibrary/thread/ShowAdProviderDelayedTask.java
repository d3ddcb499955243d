package com.gi.adslibrary.thread;

import android.os.AsyncTask;

/**
 * Background task that shows an ad provider after a delay; each manager may supply its own.
 */
public abstract class ShowAdProviderDelayedTask extends AsyncTask<Void, Void, Void> {
}
