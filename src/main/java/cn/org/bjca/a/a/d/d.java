package cn.org.bjca.a.a.d;

import cn.org.bjca.a.a.T;
import cn.org.bjca.a.a.ac;

import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;

/**
 * The parameters of an RSASSA-PSS signature: hash, mask generation function, salt length and
 * trailer field.
 */
public class d extends RSASSAPSSparams implements T
{
    public d(cn.org.bjca.a.a.f.a hashAlgorithm, cn.org.bjca.a.a.f.a maskGenAlgorithm, ac saltLength, ac trailerField)
    {
        super(hashAlgorithm, maskGenAlgorithm, saltLength, trailerField);
    }
}
