/*
 * One-method interface, so a lambda can receive a bridge reply as its data string.
 */
package com.fenbevik.nlmmaster.jsbridge;

/**
 * 桥接调用的应答
 */
public interface CallBackFunction {

	void onCallBack(String data);
}
