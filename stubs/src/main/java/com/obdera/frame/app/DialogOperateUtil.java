// Stand-in for the maker's framework: the dialog shown when the storage card can't be used.
package com.obdera.frame.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogOperateUtil {

	/** Tells that the storage card is missing or full; the only way on is to leave the app. */
	public static void showDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("SD卡不可用，请检查SD卡后重新打开应用")
				.setCancelable(false).setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppExitHelper.exit(activity);
						activity.finish();
					}
				}).show();
	}
}
