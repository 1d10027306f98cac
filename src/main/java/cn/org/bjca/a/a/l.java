package cn.org.bjca.a.a;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;

/**
 * An ASN.1 SEQUENCE.
 */
public class l extends DERSequence
{
    public l(ASN1Encodable[] elements)
    {
        super(elements);
    }
}
