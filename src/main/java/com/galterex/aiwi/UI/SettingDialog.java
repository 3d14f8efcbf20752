/*
 * Dialog whose content is set to the dialog_connection_manu layout in its constructor.
 */
package com.galterex.aiwi.UI;

import android.app.Dialog;
import android.content.Context;

import com.galterex.aiwi.R;

public class SettingDialog extends Dialog {

	public SettingDialog(Context parent) {
		super(parent);
		setContentView(R.layout.dialog_connection_manu);
	}
}
