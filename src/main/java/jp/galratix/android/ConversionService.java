/*
 * Bound service that hands each bind a new ConversionBinder built around this service.
 */
package jp.galratix.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ConversionService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new ConversionBinder(this);
	}
}
