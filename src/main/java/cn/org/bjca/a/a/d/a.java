package cn.org.bjca.a.a.d;

import cn.org.bjca.a.a.l;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * A PKCS#10 certification request: the request info a_4, the signature algorithm b and the
 * signature c_3, encoded as a SEQUENCE in that order.
 */
public abstract class a extends ASN1Object
{
    protected cn.org.bjca.a.a.f.a b;

    protected CertificationRequestInfo a_4;

    protected ASN1BitString c_3;

    protected a()
    {
    }

    protected a(l seq)
    {
        a_4 = CertificationRequestInfo.getInstance(seq.getObjectAt(0));
        AlgorithmIdentifier sigAlg = AlgorithmIdentifier.getInstance(seq.getObjectAt(1));
        b = new cn.org.bjca.a.a.f.a(sigAlg.getAlgorithm(), sigAlg.getParameters());
        c_3 = ASN1BitString.getInstance(seq.getObjectAt(2));
    }

    /**
     * The encoded request.
     */
    public abstract byte[] a();

    @Override
    public ASN1Primitive toASN1Primitive()
    {
        return new DERSequence(new ASN1Encodable[] {a_4, b, c_3});
    }
}
