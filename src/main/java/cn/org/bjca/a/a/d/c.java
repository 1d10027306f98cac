package cn.org.bjca.a.a.d;

import cn.org.bjca.a.a.ag;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * PKCS#1 object identifiers.
 */
public final class c
{
    private c()
    {
    }

    public static final ag h_ = new ag(PKCSObjectIdentifiers.rsaEncryption.getId());

    public static final ag i = new ag(PKCSObjectIdentifiers.id_mgf1.getId());

    public static final ag k_3 = new ag(PKCSObjectIdentifiers.id_RSASSA_PSS.getId());

    public static final ag m_ = new ag(PKCSObjectIdentifiers.sha256WithRSAEncryption.getId());

    public static final ag n_ = new ag(PKCSObjectIdentifiers.sha384WithRSAEncryption.getId());

    public static final ag o_ = new ag(PKCSObjectIdentifiers.sha512WithRSAEncryption.getId());

    public static final ag p_ = new ag(PKCSObjectIdentifiers.sha224WithRSAEncryption.getId());
}
