/*
 * A plain stand-in for the Connect sign-in SDK's requested-claims holder, so the app runs under
 * Robolectric. The login button keeps it; the stand-in's tokens carry every claim the connect.*
 * settings give, whatever is requested.
 */
package com.telenor.connect.id;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class Claims {

    private final Set<String> claims;

    public Claims(String... claims) {
        this.claims = Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(claims)));
    }

    @Override
    public String toString() {
        return claims.toString();
    }
}
