package cn.org.bjca.a.a.g;

import cn.org.bjca.a.a.ag;

import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * ANSI X9 object identifiers: ECDSA with SHA-1 and SHA-2, DSA.
 */
public final class h
{
    private h()
    {
    }

    public static final ag i = new ag(X9ObjectIdentifiers.ecdsa_with_SHA1.getId());

    public static final ag m = new ag(X9ObjectIdentifiers.ecdsa_with_SHA224.getId());

    public static final ag n = new ag(X9ObjectIdentifiers.ecdsa_with_SHA256.getId());

    public static final ag o = new ag(X9ObjectIdentifiers.ecdsa_with_SHA384.getId());

    public static final ag p = new ag(X9ObjectIdentifiers.ecdsa_with_SHA512.getId());

    public static final ag V = new ag(X9ObjectIdentifiers.id_dsa.getId());

    public static final ag W = new ag(X9ObjectIdentifiers.id_dsa_with_sha1.getId());
}
