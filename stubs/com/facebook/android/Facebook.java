// Stand-in for the old Facebook SDK class: only its dialog listener interface is used.
package com.facebook.android;

import android.os.Bundle;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
