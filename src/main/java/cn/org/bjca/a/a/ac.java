package cn.org.bjca.a.a;

import org.bouncycastle.asn1.ASN1Integer;

/**
 * An ASN.1 INTEGER.
 */
public class ac extends ASN1Integer
{
    public ac(int value)
    {
        super(value);
    }
}
