package cn.org.bjca.a.a.f;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import java.io.IOException;
import java.math.BigInteger;

/**
 * An RSA public key: modulus and public exponent.
 */
public class c extends RSAPublicKey
{
    public c(BigInteger modulus, BigInteger publicExponent)
    {
        super(modulus, publicExponent);
    }

    /**
     * The DER encoding, as the key bits of a public key info.
     */
    public byte[] b()
    {
        try
        {
            return getEncoded(ASN1Encoding.DER);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
