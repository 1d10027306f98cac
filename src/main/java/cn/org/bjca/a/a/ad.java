package cn.org.bjca.a.a;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;

/**
 * The ASN.1 NULL, as the parameters of a digest algorithm identifier.
 */
public class ad extends ASN1Object
{
    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return DERNull.INSTANCE;
    }
}
