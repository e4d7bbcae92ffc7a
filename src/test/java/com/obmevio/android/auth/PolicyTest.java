/*
 * Drives the login screen against a stub server that requires policy version 2. Agreeing must
 * store that version on the user and keep the agree button away on later logins. The policy link
 * opens a read-only view. Refusing returns a failed POLICY_CANCEL response with code -1. configure
 * overrides the base class hook to set the server's version.
 */
package com.obmevio.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.utility.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyTest extends LoginTestBase {

    @Override
    void configure() {
        // Version 2 is the number the agree test expects on the user after clicking agree.
        server.policyVersion(2);
    }

    @Test
    public void agreeStoresConsentAndNextLoginHasNoHint() {
        server.addAccount("eve", StringUtils.md5("pw"));
        openLogin();
        assertNotNull(login.findViewById(R.id.button_agree));
        // Back while the policy is shown leaves the agree button in place, so consent cannot be
        // skipped this way.
        login.onBackPressed();
        assertNotNull(login.findViewById(R.id.button_agree));

        click(R.id.button_agree);
        assertEquals(2, user().getPolicyVersion());
        assertNull(login.findViewById(R.id.button_agree));
        // Back never closes the screen.
        login.onBackPressed();
        assertFalse(login.isFinishing());

        // A member login after consent must not bring the policy back on the next openLogin.
        memberLogin("eve", "pw");
        result();
        openLogin();
        assertNull(login.findViewById(R.id.button_agree));
    }

    @Test
    public void policyLinkShowsReadOnlyPolicyClosedByHeader() {
        agreePolicy();
        openLogin();
        click(R.id.textview_user_policy);
        // agreePolicy ran first, so the policy opens for reading only and its action row is GONE.
        assertEquals(View.GONE, login.findViewById(R.id.layout_policy_actions).getVisibility());
        click(R.id.button_header);
        assertNull(login.findViewById(R.id.layout_policy_actions));
    }

    @Test
    public void refuseReturnsPolicyCancel() {
        openLogin();
        click(R.id.button_refuse);
        ApiResponse response = result();
        assertFalse(response.isSuccess());
        assertEquals("POLICY_CANCEL", response.getMessage());
        assertEquals(-1, response.getCode());
    }
}
