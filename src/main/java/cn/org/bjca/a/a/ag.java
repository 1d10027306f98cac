package cn.org.bjca.a.a;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * An object identifier. Two instances with the same dotted string are equal.
 */
public class ag extends ASN1ObjectIdentifier implements T
{
    public ag(String identifier)
    {
        super(identifier);
    }
}
