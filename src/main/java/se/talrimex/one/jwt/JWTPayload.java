/*
 * The decoded payload of a token: the registered claims as typed values and every top-level
 * member as a Claim keyed by name.
 */
package se.talrimex.one.jwt;

import java.util.Date;
import java.util.List;
import java.util.Map;

class JWTPayload {

    final String iss;
    final String sub;
    final Date exp;
    final Date nbf;
    final Date iat;
    final String jti;
    final List<String> aud;
    final Map<String, Claim> tree;

    JWTPayload(String iss, String sub, Date exp, Date nbf, Date iat, String jti, List<String> aud, Map<String, Claim> tree) {
        this.iss = iss;
        this.sub = sub;
        this.exp = exp;
        this.nbf = nbf;
        this.iat = iat;
        this.jti = jti;
        this.aud = aud;
        this.tree = tree;
    }

    /**
     * An absent claim gives a BaseClaim, whose isNull is true.
     */
    Claim claimForName(String name) {
        Claim claim = tree.get(name);
        return claim != null ? claim : new BaseClaim();
    }
}
