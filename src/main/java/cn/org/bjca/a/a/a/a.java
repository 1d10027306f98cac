package cn.org.bjca.a.a.a;

import cn.org.bjca.a.a.ag;

import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;

/**
 * CryptoPro object identifiers: GOST R 34.11-94 with GOST R 34.10-94 and 34.10-2001.
 */
public final class a
{
    private a()
    {
    }

    public static final ag f = new ag(CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94.getId());

    public static final ag g = new ag(CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_2001.getId());
}
