package cn.org.bjca.a.a;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASN.1 values to a stream in DER.
 */
public class aj
{
    private final OutputStream out;

    public aj(OutputStream out)
    {
        this.out = out;
    }

    public void a(ASN1Encodable obj) throws IOException
    {
        out.write(obj.toASN1Primitive().getEncoded(ASN1Encoding.DER));
    }
}
