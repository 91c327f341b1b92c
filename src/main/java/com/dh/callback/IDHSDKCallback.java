package com.dh.callback;

/**
 * The result of an SDK call: requestCode names the operation (see DALVADEXConst), resultCode is 0
 * on success and 1 on failure.
 */
public interface IDHSDKCallback {
    void onDALVADEXResult(int requestCode, int resultCode, String data);
}
