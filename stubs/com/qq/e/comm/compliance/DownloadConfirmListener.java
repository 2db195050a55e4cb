// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.comm.compliance;

import android.app.Activity;

/** Asked before an ad starts an app download: in the stand-in, on a tap on an ad that has it set (PlaceholderAd.click). */
public interface DownloadConfirmListener {

    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
