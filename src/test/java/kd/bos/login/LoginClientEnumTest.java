/*
 * Checks two static lookups on LoginClientEnum against fixed expected constants.
 */
package kd.bos.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Client lookup by description and the level-1 mapping. */
public class LoginClientEnumTest {

    @Test
    public void lookupByDescriptionIgnoresCase() {
        // Lowercase mservicesdk matches MSERVICE_SDK, so the description lookup ignores case; an
        // empty string finds nothing and returns null.
        assertEquals(LoginClientEnum.MSERVICE_SDK, LoginClientEnum.getLoginClientByValue("mservicesdk"));
        assertNull(LoginClientEnum.getLoginClientByValue(""));
    }

    @Test
    public void levelOneKeepsLevelOneMapsNewApiToApiElseWeb() {
        assertEquals(LoginClientEnum.MOBILE, LoginClientEnum.getClientForLevel1(LoginClientEnum.MOBILE));
        // NEWAPI maps to API, while other clients that are not level one, such as CHAT, map to
        // WEB.
        assertEquals(LoginClientEnum.API, LoginClientEnum.getClientForLevel1(LoginClientEnum.NEWAPI));
        assertEquals(LoginClientEnum.WEB, LoginClientEnum.getClientForLevel1(LoginClientEnum.CHAT));
        // A null client falls back to the web description.
        assertEquals("web", LoginClientEnum.getClientDescForLevel1(null));
    }
}
