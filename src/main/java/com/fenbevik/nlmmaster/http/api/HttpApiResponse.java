/*
 * Holds the common fields of an API reply (a code, a message, a nullable success flag and a raw
 * result string) and turns server error codes into Chinese text for display. translateErrorToCn
 * reads none of the stored fields and works only from its argument, so callers pass in the code
 * they want shown.
 */
package com.fenbevik.nlmmaster.http.api;

import java.io.Serializable;

public class HttpApiResponse implements Serializable,HttpApiError{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Raw result payload kept as a string, apart from code and message; nothing in this class
	 * parses it.
	 */
	private String resultDataString;

	public String getResultDataString() {
		return resultDataString;
	}

	public void setResultDataString(String resultDataString) {
		this.resultDataString = resultDataString;
	}
	/**
	 * Code and message are independent of each other, and translateErrorToCn neither reads nor
	 * writes them.
	 */
	private String code;
	
	private String message;
	
	/**
	 * Boxed Boolean, so it stays null until set; unboxing getSuccess() into a boolean before that
	 * throws NullPointerException.
	 */
	private Boolean success;
	
	

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	@Override
	public String translateErrorToCn(String errorCode) {
		// Calls equals on the argument, so a null code throws NullPointerException here. Matching
		// is exact and case-sensitive, so "TokenIsInvalid" and "TokenIsInValid" take different
		// branches.
		if(errorCode.equals("UserNameOrPasswordIsNull"))
			return "用户名或密码为空";
		else if(errorCode.equals("LoginSuccess"))
			return "登录成功";
		else if(errorCode.equals("RegisterSuccess"))
			return ("注册成功");
		else if(errorCode.equals("UserIdIsInvalid"))
			return ("用户ID不合法");
		else if(errorCode.equals("SetProfileFailed"))
			return ("设置用户资料失败");
		else if(errorCode.equals("PersonIdIsNull"))
			return ("用户ID为空");
		else if(errorCode.equals("PersonIdIsInvalid"))
			return ("用户ID不合法");
		else if(errorCode.equals("CanNotAddYouSelf"))
			return ("不能将自己加为好友");
		else if(errorCode.equals("FriendIdIsInvalid"))
			return ("好友ID不合法");
		else if(errorCode.equals("AlreadyExistInFriendList"))
			return ("已经添加为好友");
		else if(errorCode.equals("FriendNeedVerify"))
			return ("好友需要身份验证，请等待其通过验证");
		else if(errorCode.equals("NotExistInFriendList"))
			return ("不在对方的好友列表中");
		else if(errorCode.equals("NotExistFriendRequest"))
			return ("不存在该好友请求");
		else if(errorCode.equals("UserIdOrTokenIsNull"))
			return ("用户ID或Token为空");
		else if (errorCode.equals("ItemCountInValid")) {
			// From here on, branches overwrite the parameter instead of returning, and the single
			// return at the end hands back the new text. The result matches the early-return
			// branches above: "PayFailed" comes back as 支付失败.
			errorCode = "购买数量非法";
		} else if (errorCode.equals("SelectedItemNotExist")) {
			errorCode = "选择的商品不存在";
		} else if (errorCode.equals("UserCoindsNotEnough")) {
			errorCode = "用户金币数不足";
		} else if (errorCode.equals("UserProfileValueIsNull")) {
			errorCode = "用户性别、q生日非法";
		} else if (errorCode.equals("UserNotExist")) {
			errorCode = "用户不存在";
		} else if (errorCode.equals("UserProfileInitialized")) {
			errorCode = "用户资料已初始化";
		} else if (errorCode.equals("NotAllowThisFileType")) {
			errorCode = "上传文件类型不合法";
		} else if (errorCode.equals("NotAllowBuy")) {
			errorCode = "禁止购买此商品";
		} else if (errorCode.equals("TokenIsInvalid")) {
			errorCode = "Token无效";
		} else if (errorCode.equals("NameOrPwdIsError")) {
			errorCode = "用户或密码不正确";
		} else if (errorCode.equals("UserMailOrPasswordIsNull")) {
			errorCode = "用户或密码为空";
		}else if (errorCode.equals("UserMailIsInValid")){
			errorCode = "邮箱无效";
		}
		else if (errorCode.equals("UserNameExist")) {
			errorCode = "此用户名已经存在";
		} else if (errorCode.equals("UserLocked")) {
			errorCode = "用户被锁定";
		} else if (errorCode.equals("PayIdIsInvalid")) {
			errorCode = "支付类型错误";
		} else if (errorCode.equals("MoneyIsInvalid")) {
			errorCode = "充值卡金额错误";
		} else if (errorCode.equals("PayFailed")) {
			errorCode = "支付失败";
		} else if (errorCode.equals("RegisterSuccess")) {
			errorCode = "注册成功";
		} else if (errorCode.equals("SystemError")) {
			errorCode = "系统繁忙稍后重试";
		}else if(errorCode.equals("LogOutTime")){
			errorCode = "登录超时请重新登录";
		}else if (errorCode.equals("ShopIsNotExist")){
			errorCode = "商户不存在";
		}else if (errorCode.equals("ShopIsAppendFavorited")){
			errorCode = "商户已收藏";
		}else if(errorCode.equals("AddFavoriteShopSuccess")){
			errorCode = "商户收藏成功";
		}else if(errorCode.equals("GetFavoriteShopSuccess")){
			errorCode = "获取成功";
		}else if(errorCode.equals("PleaseWaitMoment")){
			errorCode = "请稍等";
		}else if(errorCode.equals("UserNoQueue")){
			errorCode = "您还不在队列中请稍等";
		}else if(errorCode.equals("OldPwdNotFind")){
			errorCode = "原密码不正确";
		}else if(errorCode.equals("UserIsOnQueue")){
			errorCode = "您已经在排队了";
		}else if(errorCode.equals("OldQueueNoCancel")){
			errorCode = "您已经在这家商户排队了";
		}else if(errorCode.equals("SubmitParametersIsWrong")){
			errorCode = "提交参数有误或没有填写";
		}else if(errorCode.equals("ShopIsAppendFavorited")){
			errorCode = "商户已收藏";
		}else if(errorCode.equals("ShopDiscountIsNull")){
			errorCode = "该商家暂时没有活动哦";
			}else if(errorCode.equals("GetNoSearchShops")){
			errorCode = "已经没有更多";
		}else if (errorCode.equals("UserNameExists")){
			errorCode = "用户已存在";
		}
		else if(errorCode.equals("TokenIsInValid")){
			errorCode = "TokenIsInValid";
		}else if(errorCode.equals("UserMailOrPasswordIsInvalid")){
			errorCode = "用户邮箱或密码不正确";
		}else if(errorCode.equals("UserPhoneOrPasswordIsInvalid")){
			errorCode = "用户手机号或密码不正确";
		}else if(errorCode.equals("TooManyTimes")){
			errorCode = "次数太多";
		}else if(errorCode.equals("PhoneIsInvalid")){
			errorCode = "号码没有注册";
		}else if(errorCode.equals("phoneExist")){
			errorCode = "电话号已存在";
		}else if(errorCode.equals("mailExist")){
			errorCode = "邮箱已存在";
		}else if(errorCode.equals("nameExist")){
			errorCode = "用户名称已经存在";
		}else if(errorCode.equals("ValidationCodeIsInvalid")){
			errorCode = "验证码不正确";
		}else if(errorCode.equals("LogInAccoutOrPasswordIsInvalid")){
			errorCode = "用户名或密码不正确";
		}else if(errorCode.equals("RegisterInfoNameExist")){
			errorCode = "用户名称已经存在";
		}else if(errorCode.equals("PhoneOrVilidateCodeIsInvalid")){
			errorCode = "手机号或验证码不正确";
		}
		// A code matched by no branch falls through unchanged, so "SomeNewCode" comes back as
		// "SomeNewCode" and any non-null input yields a non-null string.
		return errorCode; 
	}
	

}
