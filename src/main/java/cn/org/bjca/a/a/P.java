package cn.org.bjca.a.a;

import org.bouncycastle.asn1.DERBitString;

/**
 * A bit string holding whole bytes, such as a signature value.
 */
public class P extends DERBitString
{
    public P(byte[] data)
    {
        super(data);
    }
}
