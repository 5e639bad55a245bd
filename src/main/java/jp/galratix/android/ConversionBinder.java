/*
 * Binder that carries a ConversionService reference in its service field; onTransact adds no
 * codes, passing every transaction to Binder's default handling.
 */
package jp.galratix.android;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

class ConversionBinder extends Binder {
	final ConversionService service;

	ConversionBinder(ConversionService service) {
		this.service = service;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		return super.onTransact(code, data, reply, flags);
	}
}
