package com.dorridex.way.LanguageWay;

import android.os.Binder;

/**
 * Binder that gives bound clients access to the IMService.
 */
public class IMServiceBinder extends Binder {
	private IIMService service = null;

	public IMServiceBinder(IIMService service) {
		this.service = service;
	}

	public IIMService getService() {
		return this.service;
	}
}
