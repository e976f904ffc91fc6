/*
 * Checks where DWCSUtils and SHFESUtils take their endpoint hosts and domains from for an account
 * in one marketplace. On a "user" build the debug system properties are ignored even when set, and
 * the marketplace's own values are used. On "userdebug", a set property replaces that value. setUp
 * resets the shared helper singletons before registering the account, so the utilities see this
 * test's marketplace.
 */
package com.amazon.alexapfm.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.amazon.alexapfm.accounts.PFMHelperTest;
import com.amazon.identity.auth.device.api.SignInStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class EndpointUtilsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PFMHelperTest.resetSingletons();
        SignInStandIn.register(app, "amzn1.account.A", "A1F83G8C2ARO7P");
    }

    @Test
    public void endpointsComeFromTheArraysForTheUsersMarketplace() {
        ShadowBuild.setType("user");
        // The DWCS host property is set here too, to show that a user build ignores it: the
        // endpoint below stays localhost.
        ShadowSystemProperties.override("debug.dwcs.host", "127.0.0.1:9000");

        String pfm = DWCSUtils.getPFM(app);
        assertEquals("A1F83G8C2ARO7P", pfm);
        assertEquals("localhost", DWCSUtils.getDWCSEndpointURL(pfm, app));
        assertEquals("https://localhost", DWCSUtils.getDWCSDomain(pfm, app));
        // SHFESUtils resolves the same marketplace through its own getPFM and gives the same host.
        assertEquals("localhost", SHFESUtils.getSHFESEndpointURL(SHFESUtils.getPFM(app), app));
        assertEquals("https://localhost", SHFESUtils.getSHFESDomain(pfm, app));
    }

    @Test
    public void debugPropertiesWinOnUserdebugBuildsWhenSet() {
        ShadowBuild.setType("userdebug");
        ShadowSystemProperties.override("debug.dwcs.host", "127.0.0.1:9000");
        // Only the SHFES domain property is set here. Both SHFES values below read localhost, the
        // same host a user build gives.
        ShadowSystemProperties.override("debug.shfes.domain", "localhost");

        String pfm = DWCSUtils.getPFM(app);
        // On userdebug the DWCS host property is returned as is, port included.
        assertEquals("127.0.0.1:9000", DWCSUtils.getDWCSEndpointURL(pfm, app));
        assertEquals("localhost", SHFESUtils.getSHFESDomain(pfm, app));
        assertEquals("localhost", SHFESUtils.getSHFESEndpointURL(pfm, app));
    }
}
