/*
 * Maps text values and social-platform values onto the login user types. A blank string gives
 * NULL_TYPE, and a string that names no constant falls back to NORMAL_TYPE.
 */
package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * 	登陆用户类型
 */
public enum UserType {
	NULL_TYPE,

	NORMAL_TYPE,

	ANYNOMOUS_TYPE,

	FACEBOOK_TYPE,

	GOOGLE_TYPE,

	TWITTER_TYPE,

	HUAWEI_TYPE,  //华为登录

	MIGRATE_CODE,  //用户token迁移

	LINE_TYPE,     //LINE登录
	NAVER_TYPE;    //NAVER登录

	/**
	 * valueOf needs the exact, case-sensitive constant name. For example, "GOOGLE_TYPE" gives
	 * GOOGLE_TYPE, but "google" throws, and the catch turns that into NORMAL_TYPE.
	 */
	public static UserType toUserType(String userType){
		try {
			if (StringUtils.isEmpty(userType)){
				return NULL_TYPE;
			}
			return valueOf(userType);
		} catch (Exception e) {
			e.printStackTrace();
			return NORMAL_TYPE;
		}
	}

	/**
	 * 转换三方平台对应的用户类型
	 * @param platform 社交平台
	 * @return 用户类型
	 */
	public static UserType toUserType(PlatformInfo.Platform platform){
		// A null platform, or any platform without a case here, returns NULL_TYPE.
		if (platform != null){
			switch (platform){
				case FACEBOOK:
					return FACEBOOK_TYPE;
				case GOOGLEPLAY:
					return GOOGLE_TYPE;
				case TWITTER:
					return TWITTER_TYPE;
				case LINE:
					return LINE_TYPE;
				case NAVER:
					return NAVER_TYPE;
				case HUAWEI:
					return HUAWEI_TYPE;
				default:
					break;
			}
		}
		return NULL_TYPE;
	}
}
