/*
 * Shows one- or two-button alert dialogs over the current activity and reports the user's choice
 * to the AndroidPopUp object's onPopUpCallBack through NativeUtility.sendMessage. The code sent is
 * 0 for the positive button and 1 for the negative button or the back key. The last dialog shown
 * is held in currentDialog so it can be hidden. A small numeric theme code is mapped to a platform
 * dialog style that depends on API level.
 */
package com.obmevio.android.support;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;

public class PopUpsManager
{
	private static AlertDialog currentDialog;

	/**
	 * Shared by every dialog. Any other button value sends nothing but still clears currentDialog.
	 */
	private static DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					NativeUtility.sendMessage("AndroidPopUp", "onPopUpCallBack", "0");
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					NativeUtility.sendMessage("AndroidPopUp", "onPopUpCallBack", "1");
					break;
			}

			currentDialog = null;
		}
	};

	private static DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener()
	{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			// Dialogs are built non-cancelable, so this listener is the only way the back key
			// closes them, and it reports the same code as the negative button. Returning false
			// leaves the key unconsumed.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				Log.d("ObmeVioNative","AndroidPopUp");
				NativeUtility.sendMessage("AndroidPopUp", "onPopUpCallBack", "1");
				dialog.dismiss();
			}
			return false;
		}
	};

	public static void ShowMessage(String titleP, String messageP, String confirm, int theme)
	{
		Log.d("ObmeVioNative","ShowMessage: " + titleP + messageP + confirm);

		theme = getPlatformDependentTheme(theme);

		currentDialog = new AlertDialog.Builder(new ContextThemeWrapper(NativeUtility.getLauncherActivity(), theme))
			.setTitle(titleP)
			.setMessage(messageP)
			.setPositiveButton(confirm, dialogClickListener)
			.setOnKeyListener(keyListener)
			.setCancelable(false)
			.show();
	}

	public static void ShowDialog(String titleP, String messageP, String yes, String no, int theme)
	{
		Log.d("ObmeVioNative","ShowMessage: " + titleP + messageP + yes + no);

		theme = getPlatformDependentTheme(theme);

		currentDialog = new AlertDialog.Builder(new ContextThemeWrapper(NativeUtility.getLauncherActivity(), theme))
			.setTitle(titleP)
			.setMessage(messageP)
			.setPositiveButton(yes, dialogClickListener)
			.setNegativeButton(no, dialogClickListener)
			.setOnKeyListener(keyListener)
			.setCancelable(false)
			.show();
	}
	
	public static void HideCurrentPopup(){
		if(currentDialog!=null){
			// hide() keeps the dialog object, and currentDialog still refers to it afterwards.
			currentDialog.hide();
		}
	}

	private static int getPlatformDependentTheme(int theme)
	{
		int androidTheme;

		// Codes 0 and 1 map to device-default dark and light. Codes 2 and 3 map to Material on API
		// 21 and above, or Holo below it. Code 4 is Holo, mapped to Material dark from API 21. Any
		// other value falls back to device-default dark, for example 7 on API 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			switch (theme)
			{
				case 0:
					androidTheme = android.R.style.Theme_DeviceDefault_Dialog;
					break;
				case 1:
					androidTheme = android.R.style.Theme_DeviceDefault_Light_Dialog;
					break;
				case 2:
					androidTheme = android.R.style.Theme_Material_Dialog;
					break;
				case 3:
					androidTheme = android.R.style.Theme_Material_Light_Dialog;
					break;
					//we don't support Holo theme in api >= 21
				case 4:
					androidTheme = android.R.style.Theme_Material_Dialog;
					break;
				default:
					androidTheme = android.R.style.Theme_DeviceDefault_Dialog;
					break;
			}
		}
		else
		{
			switch (theme)
			{
				case 0:
					androidTheme = android.R.style.Theme_DeviceDefault_Dialog;
					break;
				case 1:
					androidTheme = android.R.style.Theme_DeviceDefault_Light_Dialog;
					break;
				case 2:
					androidTheme = android.R.style.Theme_Holo_Dialog;
					break;
				case 3:
					androidTheme = android.R.style.Theme_Holo_Light_Dialog;
					break;
				case 4:
					androidTheme = android.R.style.Theme_Holo_Dialog;
					break;
				default:
					androidTheme = android.R.style.Theme_DeviceDefault_Dialog;
					break;
			}
		}

		return androidTheme;
	}
}
