package com.sydatro.game.activity;

import android.content.DialogInterface;

import com.sydatro.game.layer.CCNewMenuMainLayer;
import com.sydatro.game.util.LayerType;

/**
 * Dialog button listener that closes the dialog and turns touch back on for the layer returned by
 * CCNewMenuMainLayer.getCurrentInstance().
 */
class EnableTouchListener implements DialogInterface.OnClickListener {
	private final LayerType layerType;
	final GameActivity activity;

	EnableTouchListener(GameActivity activity, LayerType layerType) {
		this.activity = activity;
		this.layerType = layerType;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Touch is re-enabled only when a LayerType was supplied and getCurrentInstance() returns a
		// layer; the dialog closes either way.
		if (layerType != null && CCNewMenuMainLayer.getCurrentInstance() != null) {
			CCNewMenuMainLayer.getCurrentInstance().setIsTouchEnabled(true);
		}
	}

}
