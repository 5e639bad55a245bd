/*
 * Fetches a Bitmap in the background by passing the first execute argument to the callback's
 * getData, then delivers it to callback and clears the reference, so setOnCallBack must precede
 * execute.
 */
package com.galratix.app.util.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class ImageLoaderTask extends AsyncTask<String, Integer, Bitmap> {

	private ImageLoaderCallBack callBackImage;

	@Override
	protected Bitmap doInBackground(String... params) {
		return callBackImage.getData(params[0]);
	}

	public void setOnCallBack(ImageLoaderCallBack callBackImage) {
		this.callBackImage = callBackImage;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		callBackImage.callback(result);

		/*
		 * Disassociate the callback
		 */
		callBackImage = null;
	}
}
