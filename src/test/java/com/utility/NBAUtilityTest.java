/*
 * Checks that the email validator accepts an address with a subdomain, digits, hyphens and
 * capitals.
 */
package com.utility;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class NBAUtilityTest {

    @Test
    public void anAddressWithASubdomainDigitsHyphensOrCapitalsIsValid() {
        assertTrue(new NBAUtility(null).emailValidator("ada.obi@mail.Obi-Law2016.com"));
    }
}
