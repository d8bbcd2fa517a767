/*
 * setSucess(true) is refused until both the user type and the user are set, and once true it stays
 * true. getUserProperTypeByString matches enum names exactly.
 */
package kd.bos.login.thirdauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UserAuthResultTest {

	/**
	 * Expects a RuntimeException with the given message, and the flag must still be false
	 * afterwards.
	 */
	private static void refused(UserAuthResult uar, String message) {
		try {
			uar.setSucess(true);
			fail();
		} catch (RuntimeException e) {
			assertEquals(message, e.getMessage());
		}
		assertFalse(uar.isSucess());
	}

	@Test
	public void successNeedsUserTypeAndUserAndStays() {
		UserAuthResult uar = new UserAuthResult();
		uar.setUser("zhangsan");
		refused(uar, "用户唯一标识类型不能为空。");
		uar.setUserType(UserProperType.UserName);
		uar.setUser(null);
		refused(uar, "用户唯一标识不能为空。");
		uar.setUser("zhangsan");
		uar.setSucess(true);
		// setting false after success is ignored, so success cannot be withdrawn.
		uar.setSucess(false);
		assertTrue(uar.isSucess());
	}

	@Test
	public void userTypeByExactName() {
		assertEquals(UserProperType.Mobile, UserProperType.getUserProperTypeByString("Mobile"));
		// The name match is case-sensitive, and null gives null.
		assertNull(UserProperType.getUserProperTypeByString("mobile"));
		assertNull(UserProperType.getUserProperTypeByString(null));
	}
}
