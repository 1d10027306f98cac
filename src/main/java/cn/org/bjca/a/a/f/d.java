package cn.org.bjca.a.a.f;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * A public key info: the key algorithm and the encoded key as a bit string.
 */
public class d extends SubjectPublicKeyInfo
{
    public d(a algorithm, byte[] publicKey)
    {
        super(algorithm, publicKey);
    }
}
