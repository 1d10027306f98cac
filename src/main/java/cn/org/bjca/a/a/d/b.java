package cn.org.bjca.a.a.d;

import cn.org.bjca.a.a.o;

import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;

/**
 * The signed part of a certification request: version 0, subject, public key info and
 * attributes (left out when null).
 */
public class b extends CertificationRequestInfo
{
    public b(cn.org.bjca.a.a.f.k subject, cn.org.bjca.a.a.f.d subjectPublicKeyInfo, o attributes)
    {
        super(subject, subjectPublicKeyInfo, attributes);
    }
}
