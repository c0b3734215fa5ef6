/*
 * Dewarps an image file with Leptonica off the UI thread and writes the result back over that same
 * file. onPreExecute shows a non-cancelable spinner. doInBackground reads, dewarps, converts the
 * result to a Bitmap and saves it through the image helper. onPostExecute dismisses the spinner,
 * shows a toast on failure and passes the result to the listener when one is set.
 */
package app.dewarp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.imaging.ImageHelper;
import app.resources.StringIds;

import com.googlecode.leptonica.android.Dewarp;
import com.googlecode.leptonica.android.Pix;
import com.googlecode.leptonica.android.ReadFile;
import com.googlecode.leptonica.android.WriteFile;

import java.io.File;

public class DewarpImageTask extends AsyncTask<Void, Integer, Boolean> {

	private DewarpCallback listener;
	private Context context;
	private ProgressDialog progressDialog;
	private File imageFile;
	private ImageHelper imageProcessor;

	public DewarpImageTask(Context context, File imageFile, ImageHelper imageProcessor, DewarpCallback listener) {
		this.context = context;
		this.imageFile = imageFile;
		this.imageProcessor = imageProcessor;
		this.listener = listener;
		progressDialog = new ProgressDialog(context);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(context.getString(StringIds.dlg_dewarp_image));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... args) {

		Pix pixs = ReadFile.readFile(imageFile);
		Pix pixd = Dewarp.dewarp(pixs);

		// The source Pix is recycled before the null check, so its native memory is freed whether
		// or not dewarping worked.
		pixs.recycle();

		if (pixd == null) {
			Log.e("DewarpImageTask", "Failed to dewarp image");
			return false;
		}
		Bitmap dst = WriteFile.writeBitmap(pixd);
		pixd.recycle();

		// The dewarped bitmap overwrites the original imageFile rather than going to a new file.
		return imageProcessor.saveBitmap(dst, imageFile);
	}

	@Override
	protected void onPostExecute(Boolean result) {

		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		if (!result) {
			Toast.makeText(context, context.getString(StringIds.mt_problem_dewarp_image), Toast.LENGTH_LONG).show();
		}

		if (listener != null) {
			listener.onDone(result);
		}
	}

}
