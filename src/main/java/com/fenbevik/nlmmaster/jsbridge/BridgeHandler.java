/*
 * Native function that the page can call by name; it receives the call's data and answers through
 * the given CallBackFunction.
 */
package com.fenbevik.nlmmaster.jsbridge;

/**
 * H5通过桥接调用的原生方法
 */
public interface BridgeHandler {

	void handler(String data, CallBackFunction function);
}
