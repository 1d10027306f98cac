package cn.org.bjca.a.a.f;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * An algorithm identifier. With one argument it has no parameters field; with two, a null
 * parameters argument is left out as well.
 */
public class a extends AlgorithmIdentifier
{
    public a(ASN1ObjectIdentifier algorithm)
    {
        super(algorithm);
    }

    public a(ASN1ObjectIdentifier algorithm, ASN1Encodable parameters)
    {
        super(algorithm, parameters);
    }
}
