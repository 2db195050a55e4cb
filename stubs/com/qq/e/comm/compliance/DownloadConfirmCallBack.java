// Stand-in for the GDT ad SDK (com.qq.e.*), not the library: only the members this app calls, written from its callers.
package com.qq.e.comm.compliance;

/** The user's answer to a download confirmation. */
public interface DownloadConfirmCallBack {

    void onConfirm();

    void onCancel();
}
