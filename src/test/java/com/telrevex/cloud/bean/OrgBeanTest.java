/*
 * Checks the account-kind helpers in OrgBean and UserRealName. The test saves a user, then changes
 * userType and accountType in the "file_user" prefs and reads the helpers again. This shows that
 * the answers follow the stored prefs at the moment of each call.
 */
package com.telrevex.cloud.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrevex.cloud.App;

import common.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account kind checks read what login stored in the "file_user" prefs. */
@RunWith(RobolectricTestRunner.class)
public class OrgBeanTest {

    @Test
    public void childAndMainOrgAccountsFollowTheStoredTypes() {
        UserBean user = new UserBean();
        user.userType = 4;
        user.realNameInfo = new UserRealName();
        App.getInstance().saveUser(user);
        // userType 4 with accountType 1 must count as a child account, giving real-name type "0"
        // and no parent real-name pass.
        PrefUtils.putInt("file_user", "userType", 4);
        PrefUtils.putInt("file_user", "accountType", 1);
        assertTrue(OrgBean.isChildAccount());
        assertFalse(OrgBean.isMainAccount());
        assertEquals("0", UserRealName.getH5RealNameType());
        assertFalse(UserRealName.getInstance().isOrgParentRealNamePass());

        // Changing only accountType to 0 turns the same user into a main account, with real-name
        // type "4" and the parent pass.
        PrefUtils.putInt("file_user", "accountType", 0);
        assertTrue(OrgBean.isMainAccount());
        assertEquals("4", UserRealName.getH5RealNameType());
        assertTrue(UserRealName.getInstance().isOrgParentRealNamePass());

        // userType 2 is not an org account, whatever the stored accountType is.
        PrefUtils.putInt("file_user", "userType", 2);
        assertFalse(OrgBean.isOrgAccount());
    }

    @Test
    public void notaryOfficesSortByTheirPinyin() {
        OrgBean org = new OrgBean();
        org.orgName = "北京公证处";
        // The org name converts to toneless lowercase pinyin with no spaces, and its first letter
        // is upper-cased for sorting.
        assertEquals("beijinggongzhengchu", org.getLetterOfOrgName());
        assertEquals("B", org.getFirstLetter());
    }
}
