/*
 * Checks how PFMHelper maps the marketplace of the signed-in account to a supported one. An
 * account registered under CA keeps CA as its user PFM but is served US. With no account, or with
 * an unrecognized marketplace, the supported lookup falls back to US. Each test first clears the
 * PFMHelper and CountryHelper singletons, so the helper reads the account that the test registers.
 */
package com.amazon.alexapfm.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.amazon.identity.auth.device.api.SignInStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PFMHelperTest {
    /**
     * Expected supported value for both the mapped case and the fallback case.
     */
    static final String US = "ATVPDKIKX0DER";
    static final String CA = "A2EUQ1WTGCTBG2";
    private Application app;

    /** The helpers are process-wide singletons; each test starts them anew on its own application. */
    public static void resetSingletons() throws Exception {
        // Both static instance fields are looked up by name. Renaming either field makes this
        // throw NoSuchFieldException, which fails every caller, EndpointUtilsTest included.
        for (Field field : new Field[] {PFMHelper.class.getDeclaredField("mPFMHelperInstance"),
                CountryHelper.class.getDeclaredField("mCountryHelperInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
    }

    @Test
    public void accountMarketplaceIsMappedToASupportedOneThroughTheLogicMatrix() {
        SignInStandIn.register(app, "amzn1.account.A", CA);
        PFMHelper helper = PFMHelper.getInstance(app);

        // The account's own marketplace comes back unchanged, while the supported one is the
        // mapped US value.
        assertEquals(CA, helper.getUserPFM());
        assertEquals(US, helper.getSupportedPFMForUser());
    }

    @Test
    public void missingOrUnknownMarketplaceFallsBackToTheUberDefault() {
        SignInStandIn.unregister(app);
        PFMHelper helper = PFMHelper.getInstance(app);

        // With no registered account there is no user PFM at all.
        assertNull(helper.getUserPFM());
        assertEquals(US, helper.getSupportedPFMForUser());
        // A marketplace string the helper does not recognize also yields the US default.
        SignInStandIn.register(app, "amzn1.account.A", "NOT_A_PFM");
        assertEquals(US, helper.getSupportedPFMForUser());
    }
}
