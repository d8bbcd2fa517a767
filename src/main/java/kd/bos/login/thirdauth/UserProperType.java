/*
 * Lists the kinds of identifier a third-party login can use to name a user, with a lookup from the
 * constant's name.
 */
package kd.bos.login.thirdauth;

public enum UserProperType {

	Unknown,
	Mobile,
	Email,
	YunzhijiaUId,
	WorkerNumber,
	UUID,
	UserName,
	UserId,
	ThirdUserId;
	
	/**
	 * 由字符串获得对应的用户属性枚举值
	 * 
	 * @param userType
	 * @return 如果没有找到对应的枚举值，返回空值
	 */
	public static UserProperType getUserProperTypeByString(String userType) {
		UserProperType returnValue = null;
		if(userType == null) {
			return returnValue;
		}
		
		for(UserProperType userPropertyType : UserProperType.values()) {
			// Matching is exact and case-sensitive, so "mobile" returns null while "Mobile"
			// returns Mobile.
			if(userType.equals(userPropertyType.toString())) {
				returnValue = userPropertyType;
				break;
			}
		}
		
		return returnValue;
	}

}
