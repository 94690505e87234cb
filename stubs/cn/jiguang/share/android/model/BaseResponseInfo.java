package cn.jiguang.share.android.model;

/**
 * Stand-in for JShare's sign-in answer (see JShareInterface; sign-in is refused, so none is made).
 */
public class BaseResponseInfo {
}
