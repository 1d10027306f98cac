package cn.org.bjca.a.a.b;

import cn.org.bjca.a.a.ag;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

/**
 * NIST object identifiers: SHA-2 digests and DSA with SHA-2.
 */
public final class a
{
    private a()
    {
    }

    public static final ag b = new ag(NISTObjectIdentifiers.id_sha256.getId());

    public static final ag c = new ag(NISTObjectIdentifiers.id_sha384.getId());

    public static final ag d = new ag(NISTObjectIdentifiers.id_sha512.getId());

    public static final ag e = new ag(NISTObjectIdentifiers.id_sha224.getId());

    public static final ag w = new ag(NISTObjectIdentifiers.dsa_with_sha224.getId());

    public static final ag x = new ag(NISTObjectIdentifiers.dsa_with_sha256.getId());
}
