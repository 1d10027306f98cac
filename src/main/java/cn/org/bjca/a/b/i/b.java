package cn.org.bjca.a.b.i;

import cn.org.bjca.a.b.k;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.signers.RSADigestSigner;

/**
 * PKCS#1 v1.5 RSA signatures over the given digest.
 */
public class b extends RSADigestSigner
{
    public b(Digest digest)
    {
        super(digest);
    }

    /** Sets up for signing (private key) or verifying (public key). */
    public void a(boolean forSigning, CipherParameters key)
    {
        init(forSigning, key);
    }

    /** Adds data to the digest. */
    public void a(byte[] in, int off, int len)
    {
        update(in, off, len);
    }

    /** Signs the data added so far. */
    public byte[] b() throws k
    {
        try
        {
            return generateSignature();
        }
        catch (CryptoException e)
        {
            throw new k(e.getMessage(), e);
        }
    }
}
