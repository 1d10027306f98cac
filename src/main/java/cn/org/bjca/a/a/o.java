package cn.org.bjca.a.a;

import org.bouncycastle.asn1.DERSet;

/**
 * An ASN.1 SET, such as the attributes of a certification request; a new one is empty.
 */
public class o extends DERSet
{
}
