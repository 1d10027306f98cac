package cn.org.bjca.wsecx.core;

import cn.org.bjca.a.b.g.g;
import cn.org.bjca.a.b.g.h;
import cn.org.bjca.a.b.k;

import org.bouncycastle.crypto.CryptoException;

/**
 * SM2 signatures (GB/T 32918) over the given digest, encoded as a DER SEQUENCE of r and s.
 */
public class SM2Signer extends org.bouncycastle.crypto.signers.SM2Signer
{
    public SM2Signer(SM3Digest digest)
    {
        super(digest);
    }

    /**
     * Sets up for signing with privKey, or for verifying with pubKey. The digest always starts
     * with the signer's Z value over the default user ID, so withUserId is not read.
     */
    public void a(boolean forSigning, boolean withUserId, g privKey, h pubKey)
    {
        init(forSigning, forSigning ? privKey : pubKey);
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
