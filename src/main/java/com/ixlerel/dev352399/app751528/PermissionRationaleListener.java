/*
 * Handles the storage-permission rationale dialog's buttons, so the gallery activity can ask for
 * the permission again with its current request code.
 */
package com.ixlerel.dev352399.app751528;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRationaleListener implements DialogInterface.OnClickListener {

	final Photogallery_1590087775_62ad1fd919 activity;

	PermissionRationaleListener(Photogallery_1590087775_62ad1fd919 act) {
		activity = act;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Cancel or any other button does nothing, so the pending wallpaper position is simply
		// left unused.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			ActivityCompat.requestPermissions(activity,
				new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				activity.permissionRequestCode);
		}
	}
}
