// Stand-in for the XG push SDK's XGIOperateCallback (com.tencent.android.tpush), which no registry serves.
package com.tencent.android.tpush;

/** Result of a push operation. */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
