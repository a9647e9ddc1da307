/*
 * Checks Constant's static defaults in a fresh test run: a user object exists before any login,
 * and all four platform URLs start null.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ConstantTest {
    @Test
    public void userExistsBeforeAnyLoginAndUrlsAreUnset() {
        assertNotNull(Constant.currentUser);
        assertNull(Constant.platformURL);
        assertNull(Constant.payPlatformURL);
        assertNull(Constant.backupPlatformURL);
        assertNull(Constant.rootPlatformURL);
    }
}
