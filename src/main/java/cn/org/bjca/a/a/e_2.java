package cn.org.bjca.a.a;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;

/**
 * Reads one ASN.1 value from encoded bytes.
 */
public class e_2 extends ASN1InputStream
{
    public e_2(byte[] input)
    {
        super(input);
    }

    /**
     * A sequence comes back as an l; any other value as it was read.
     */
    public Object a() throws IOException
    {
        ASN1Primitive obj = readObject();
        return obj instanceof ASN1Sequence ? new l(((ASN1Sequence)obj).toArray()) : obj;
    }
}
