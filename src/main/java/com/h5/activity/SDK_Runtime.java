/*
 * Extends the runtime's entry activity to launch camera capture when the menu key is pressed.
 * After the base class handles the key, it registers an activity-result listener and starts the
 * capture with request code 110, asking for the image to be written to a fixed file.
 */
package com.h5.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

/**
 * HBuilder SDK Runtime
 */
public class SDK_Runtime extends PandoraEntry {
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The base result is returned unchanged, so the added behavior does not change whether the
		// key counts as consumed.
		boolean b = super.onKeyDown(keyCode, event);


		if (keyCode == KeyEvent.KEYCODE_MENU) {
			final IApp app = SDK.obtainCurrentApp();
			// Registered before the camera starts so the result cannot arrive unseen; each menu
			// press registers another listener.
			app.registerSysEventListener(new ISysEventListener() {
				@Override
				public boolean onExecute(SysEventType pEventType, Object pArgs) {
					// Element 0 is the request code and element 1 the result code; both are cast
					// before the event type is checked.
					Object[] arg = (Object[]) pArgs;
					int requestCode = (Integer) arg[0];
					int resultCode = (Integer) arg[1];
					if (pEventType == SysEventType.onActivityResult) {
						// Only a result for request code 110, the code passed below, removes the
						// listener; other results leave it registered.
						if (requestCode == 110) {
							app.unregisterSysEventListener(this, SysEventType.onActivityResult);
						}
					}
					return false;
				}
			}, ISysEventListener.SysEventType.onActivityResult);

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File(
					"/sdcard/t/1.png");
			Uri u = Uri.fromFile(f);
			// EXTRA_OUTPUT makes the camera write the full image to that file instead of returning
			// a thumbnail in the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

			this.startActivityForResult(intent, 110);
		}

		return b;
	}
}
