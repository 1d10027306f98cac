package cn.org.bjca.a.a;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * An ASN.1 value that can stand as the parameters of an algorithm identifier.
 */
public interface T extends ASN1Encodable
{
}
