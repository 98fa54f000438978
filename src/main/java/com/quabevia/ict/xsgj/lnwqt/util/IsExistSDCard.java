package com.quabevia.ict.xsgj.lnwqt.util;

import android.os.Environment;

public class IsExistSDCard {

	/** True when external storage is mounted for reading and writing. */
	public boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
