package com.dh.callback;

/**
 * The callback slot of a plug-in's plain exec (execExtended takes an IDHSDKCallback instead).
 */
public interface IDHUnionSDKCallback {
}
