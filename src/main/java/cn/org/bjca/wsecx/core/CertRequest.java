package cn.org.bjca.wsecx.core;

import cn.org.bjca.a.a.P;
import cn.org.bjca.a.a.T;
import cn.org.bjca.a.a.aE;
import cn.org.bjca.a.a.ac;
import cn.org.bjca.a.a.ad;
import cn.org.bjca.a.a.ag;
import cn.org.bjca.a.a.aj;
import cn.org.bjca.a.a.e_2;
import cn.org.bjca.a.a.o;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds a certification request from a subject, a public key and a signature name, and encodes it
 * through a(). Signature names are looked up in the upper-case tables below.
 */
public final class CertRequest extends cn.org.bjca.a.a.d.a
{
    /**
     * Keys are upper-case names, with several aliases per OID. A name missing here makes both
     * signing constructors throw IllegalArgumentException.
     */
    private static Hashtable sigOids = new Hashtable();

    private static Hashtable sigParams = new Hashtable();

    private static Hashtable keyAlgorithms = new Hashtable();

    private static Hashtable oidToSigName = new Hashtable();

    private static Vector noParamSigOids = new Vector();

    private static Hashtable sm2Oids = new Hashtable();

    static
    {
        sigOids.put("MD2WITHRSAENCRYPTION", new ag("1.2.840.113549.1.1.2"));
        sigOids.put("MD2WITHRSA", new ag("1.2.840.113549.1.1.2"));
        sigOids.put("MD5WITHRSAENCRYPTION", new ag("1.2.840.113549.1.1.4"));
        sigOids.put("MD5WITHRSA", new ag("1.2.840.113549.1.1.4"));
        sigOids.put("RSAWITHMD5", new ag("1.2.840.113549.1.1.4"));
        sigOids.put("SHA1WITHRSAENCRYPTION", new ag("1.2.840.113549.1.1.5"));
        sigOids.put("SHA1WITHRSA", new ag("1.2.840.113549.1.1.5"));
        sigOids.put("SHA224WITHRSAENCRYPTION", cn.org.bjca.a.a.d.c.p_);
        sigOids.put("SHA224WITHRSA", cn.org.bjca.a.a.d.c.p_);
        sigOids.put("SHA256WITHRSAENCRYPTION", cn.org.bjca.a.a.d.c.m_);
        sigOids.put("SHA256WITHRSA", cn.org.bjca.a.a.d.c.m_);
        sigOids.put("SHA384WITHRSAENCRYPTION", cn.org.bjca.a.a.d.c.n_);
        sigOids.put("SHA384WITHRSA", cn.org.bjca.a.a.d.c.n_);
        sigOids.put("SHA512WITHRSAENCRYPTION", cn.org.bjca.a.a.d.c.o_);
        sigOids.put("SHA512WITHRSA", cn.org.bjca.a.a.d.c.o_);
        // All five MGF1 names map to the same OID. They differ only through the hash and salt
        // stored in sigParams.
        sigOids.put("SHA1WITHRSAANDMGF1", cn.org.bjca.a.a.d.c.k_3);
        sigOids.put("SHA224WITHRSAANDMGF1", cn.org.bjca.a.a.d.c.k_3);
        sigOids.put("SHA256WITHRSAANDMGF1", cn.org.bjca.a.a.d.c.k_3);
        sigOids.put("SHA384WITHRSAANDMGF1", cn.org.bjca.a.a.d.c.k_3);
        sigOids.put("SHA512WITHRSAANDMGF1", cn.org.bjca.a.a.d.c.k_3);
        sigOids.put("RSAWITHSHA1", new ag("1.2.840.113549.1.1.5"));
        sigOids.put("RIPEMD160WITHRSAENCRYPTION", new ag("1.3.36.3.3.1.2"));
        sigOids.put("RIPEMD160WITHRSA", new ag("1.3.36.3.3.1.2"));
        sigOids.put("SHA1WITHDSA", new ag("1.2.840.10040.4.3"));
        sigOids.put("DSAWITHSHA1", new ag("1.2.840.10040.4.3"));
        sigOids.put("SHA224WITHDSA", cn.org.bjca.a.a.b.a.w);
        sigOids.put("SHA256WITHDSA", cn.org.bjca.a.a.b.a.x);
        sigOids.put("SHA1WITHECDSA", cn.org.bjca.a.a.g.h.i);
        sigOids.put("SHA224WITHECDSA", cn.org.bjca.a.a.g.h.m);
        sigOids.put("SHA256WITHECDSA", cn.org.bjca.a.a.g.h.n);
        sigOids.put("SHA384WITHECDSA", cn.org.bjca.a.a.g.h.o);
        sigOids.put("SHA512WITHECDSA", cn.org.bjca.a.a.g.h.p);
        sigOids.put("ECDSAWITHSHA1", cn.org.bjca.a.a.g.h.i);
        sigOids.put("GOST3411WITHGOST3410", cn.org.bjca.a.a.a.a.f);
        sigOids.put("GOST3410WITHGOST3411", cn.org.bjca.a.a.a.a.f);
        sigOids.put("GOST3411WITHECGOST3410", cn.org.bjca.a.a.a.a.g);
        sigOids.put("GOST3411WITHECGOST3410-2001", cn.org.bjca.a.a.a.a.g);
        sigOids.put("GOST3411WITHGOST3410-2001", cn.org.bjca.a.a.a.a.g);
        // The SM2 constructor uses this entry as the key algorithm in the public key info, not as
        // the signature algorithm. The signature OID comes from sm2Oids.
        sigOids.put("SM3WITHSM2", new ag("1.2.840.10045.2.1"));
        // Reverse map from OID to name. Several OIDs share a name, for example two different OIDs
        // both give SHA1WITHRSA.
        oidToSigName.put(new ag("1.2.156.10197.1.501"), "SM3WITHSM2");
        oidToSigName.put(new ag("1.2.156.10197.1.502"), "SHA1WITHSM2");
        oidToSigName.put(new ag("1.2.840.113549.1.1.5"), "SHA1WITHRSA");
        oidToSigName.put(cn.org.bjca.a.a.d.c.p_, "SHA224WITHRSA");
        oidToSigName.put(cn.org.bjca.a.a.d.c.m_, "SHA256WITHRSA");
        oidToSigName.put(cn.org.bjca.a.a.d.c.n_, "SHA384WITHRSA");
        oidToSigName.put(cn.org.bjca.a.a.d.c.o_, "SHA512WITHRSA");
        oidToSigName.put(cn.org.bjca.a.a.a.a.f, "GOST3411WITHGOST3410");
        oidToSigName.put(cn.org.bjca.a.a.a.a.g, "GOST3411WITHECGOST3410");
        oidToSigName.put(new ag("1.2.840.113549.1.1.4"), "MD5WITHRSA");
        oidToSigName.put(new ag("1.2.840.113549.1.1.2"), "MD2WITHRSA");
        oidToSigName.put(new ag("1.2.840.10040.4.3"), "SHA1WITHDSA");
        oidToSigName.put(cn.org.bjca.a.a.g.h.i, "SHA1WITHECDSA");
        oidToSigName.put(cn.org.bjca.a.a.g.h.m, "SHA224WITHECDSA");
        oidToSigName.put(cn.org.bjca.a.a.g.h.n, "SHA256WITHECDSA");
        oidToSigName.put(cn.org.bjca.a.a.g.h.o, "SHA384WITHECDSA");
        oidToSigName.put(cn.org.bjca.a.a.g.h.p, "SHA512WITHECDSA");
        oidToSigName.put(cn.org.bjca.a.a.c.a.g, "SHA1WITHRSA");
        oidToSigName.put(cn.org.bjca.a.a.c.a.f, "SHA1WITHDSA");
        oidToSigName.put(cn.org.bjca.a.a.b.a.w, "SHA224WITHDSA");
        oidToSigName.put(cn.org.bjca.a.a.b.a.x, "SHA256WITHDSA");
        sm2Oids.put("SM3WITHSM2", new ag("1.2.156.10197.1.501"));
        keyAlgorithms.put(cn.org.bjca.a.a.d.c.h_, "RSA");
        keyAlgorithms.put(cn.org.bjca.a.a.g.h.V, "DSA");
        // An algorithm in this list gets an identifier with no parameters field. Any other gets
        // its sigParams entry, or null.
        noParamSigOids.addElement(cn.org.bjca.a.a.g.h.i);
        noParamSigOids.addElement(cn.org.bjca.a.a.g.h.m);
        noParamSigOids.addElement(cn.org.bjca.a.a.g.h.n);
        noParamSigOids.addElement(cn.org.bjca.a.a.g.h.o);
        noParamSigOids.addElement(cn.org.bjca.a.a.g.h.p);
        noParamSigOids.addElement(cn.org.bjca.a.a.g.h.W);
        noParamSigOids.addElement(cn.org.bjca.a.a.b.a.w);
        noParamSigOids.addElement(cn.org.bjca.a.a.b.a.x);
        noParamSigOids.addElement(cn.org.bjca.a.a.a.a.f);
        noParamSigOids.addElement(cn.org.bjca.a.a.a.a.g);


        // The salt size equals the hash output length in bytes: 20 for SHA-1, 28, 32, 48 and 64
        // for SHA-224 up to SHA-512.
        sigParams.put("SHA1WITHRSAANDMGF1", buildPssParams(new cn.org.bjca.a.a.f.a(cn.org.bjca.a.a.c.a.e, new ad()), 20));
        sigParams.put("SHA224WITHRSAANDMGF1", buildPssParams(new cn.org.bjca.a.a.f.a(cn.org.bjca.a.a.b.a.e, new ad()), 28));
        sigParams.put("SHA256WITHRSAANDMGF1", buildPssParams(new cn.org.bjca.a.a.f.a(cn.org.bjca.a.a.b.a.b, new ad()), 32));
        sigParams.put("SHA384WITHRSAANDMGF1", buildPssParams(new cn.org.bjca.a.a.f.a(cn.org.bjca.a.a.b.a.c, new ad()), 48));
        sigParams.put("SHA512WITHRSAANDMGF1", buildPssParams(new cn.org.bjca.a.a.f.a(cn.org.bjca.a.a.b.a.d, new ad()), 64));
        // The SM2 constructor uses this as the parameters of the key algorithm.
        sigParams.put("SM3WITHSM2", new ag("1.2.156.10197.1.301"));
    }

    private CertRequest(cn.org.bjca.a.a.l req)
    {
        super(req);
    }

    /**
     * Builds and signs a request with SM2 over SM3. Checks run in order: signature name, then
     * subject, then public key. Each failure is an IllegalArgumentException.
     */
    public CertRequest(String sigName, cn.org.bjca.a.a.f.k subject, cn.org.bjca.a.b.g.h publicKey, o attributes, cn.org.bjca.a.b.g.g privKey)
            throws cn.org.bjca.a.b.k
    {
        ag sigOID = (ag)sigOids.get(aE.b(sigName));
        if (sigOID == null)
        {
            throw new IllegalArgumentException("Unknown signature type requested");
        }
        if (subject == null)
        {
            throw new IllegalArgumentException("subject must not be null");
        }
        if (publicKey == null)
        {
            throw new IllegalArgumentException("public key must not be null");
        }
        // Only SM3WITHSM2 has an entry in sm2Oids.
        b = new cn.org.bjca.a.a.f.a((ag)sm2Oids.get(aE.b(sigName)));
        SM2Signature signature = new SM2Signature(publicKey.b().b().a(), publicKey.b().c().a());
        cn.org.bjca.a.a.f.a signatureAlg = new cn.org.bjca.a.a.f.a(sigOID, (T)sigParams.get(aE.b(sigName)));
        cn.org.bjca.a.a.f.d subPubInfo = new cn.org.bjca.a.a.f.d(signatureAlg, signature.g());
        try
        {
            a_4 = new cn.org.bjca.a.a.d.b(subject, subPubInfo, attributes);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("can't encode public key");
        }
        SM3Digest sOut = new SM3Digest();
        SM2Signer dOut;
        try
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            aj dEnc = new aj(bOut);


            // The signature covers exactly these encoded bytes of a_4, so a_4 must not change
            // after signing.
            dEnc.a(a_4);

            byte[] encCertInfo = bOut.toByteArray();

            dOut = new SM2Signer(sOut);

            dOut.a(true, true, privKey, publicKey);

            dOut.a(encCertInfo, 0, encCertInfo.length);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("exception encoding TBS cert request - " + e);
        }
        c_3 = new P(dOut.b());
    }

    private CertRequest(String sigName, String type, cn.org.bjca.a.a.f.k subject, cn.org.bjca.a.b.g.n subPubInfo, o attributes, cn.org.bjca.a.b.g.o privKey)
            throws cn.org.bjca.a.b.k
    {
        // The trailing byte only selects the public overload. Its value is not read.
        this(sigName,type,subject,subPubInfo,attributes,privKey,(byte)0);
    }

    public CertRequest(String sigName, String type, cn.org.bjca.a.a.f.k subject, cn.org.bjca.a.b.g.n subPubInfo, o attributes, cn.org.bjca.a.b.g.o privKey, byte dummy)
            throws cn.org.bjca.a.b.k
    {
        cn.org.bjca.a.b.a.d dOut;
        ag sigOID = (ag)sigOids.get(aE.b(sigName));
        if (sigOID == null)
        {
            throw new IllegalArgumentException("Unknown signature type requested");
        }
        if (subject == null)
        {
            throw new IllegalArgumentException("subject must not be null");
        }
        if (subPubInfo == null)
        {
            throw new IllegalArgumentException("public key must not be null");
        }
        // The signature identifier takes one of three forms: no parameters field, the parameters
        // from sigParams, or a null parameter.
        if (noParamSigOids.contains(sigOID))
        {
            b = new cn.org.bjca.a.a.f.a(sigOID);
        }
        else if (sigParams.containsKey(aE.b(sigName)))
        {
            T sigParam = (T)sigParams.get(aE.b(sigName));
            b = new cn.org.bjca.a.a.f.a(sigOID, sigParam);
        }
        else
        {
            b = new cn.org.bjca.a.a.f.a(sigOID, null);
        }

        // The key is always built from a modulus and public exponent, whatever type names.
        BigInteger modulus = subPubInfo.b();
        BigInteger publicExponent = subPubInfo.c();
        cn.org.bjca.a.a.f.c subkey = new cn.org.bjca.a.a.f.c(modulus, publicExponent);

        cn.org.bjca.a.a.f.a subAlg = null;
        // Searches by value for the OID whose name equals type. Any other type, including null,
        // leaves subAlg null, and the signature identifier is used instead.
        for (Enumeration e = keyAlgorithms.keys(); e.hasMoreElements(); )
        {
            ag algOid = (ag)e.nextElement();
            String algName = (String)keyAlgorithms.get(algOid);
            if (algName.equals(type))
            {
                subAlg = new cn.org.bjca.a.a.f.a(algOid);
                break;
            }
        }
        if (subAlg == null)
        {
            subAlg = b;
        }
        byte[] subBytes  = subkey.b();
        cn.org.bjca.a.a.f.d subPubInfoObj = new cn.org.bjca.a.a.f.d(subAlg, subBytes);
        try
        {
            a_4 = new cn.org.bjca.a.a.d.b(subject, subPubInfoObj, attributes);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("can't encode public key");
        }
        dOut = new cn.org.bjca.a.b.a.d();
        cn.org.bjca.a.b.i.b dOut1 = new cn.org.bjca.a.b.i.b(dOut);

        // The signer is set to sign with the private key before any data is fed in.
        dOut1.a(true, privKey);
        try
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            aj dEnc = new aj(bOut);


            dEnc.a(a_4);

            byte[] encCertInfo = bOut.toByteArray();

            dOut1.a(encCertInfo, 0, encCertInfo.length);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("exception encoding TBS cert request - " + e);
        }
        byte[] bytes = dOut1.b();
        c_3 = new P(bytes);
    }

    private CertRequest(byte[] req)
    {
        super(parseRequest(req));
    }

    /**
     * The mask function uses the same hash as the message digest. The final value is fixed at 1
     * for every hash.
     */
    private static cn.org.bjca.a.a.d.d buildPssParams(cn.org.bjca.a.a.f.a hashAlg, int saltSize)
    {
        return new cn.org.bjca.a.a.d.d(hashAlg, new cn.org.bjca.a.a.f.a(cn.org.bjca.a.a.d.c.i, hashAlg),
                new ac(saltSize), new ac(1));
    }

    /**
     * Any decoding failure, or a result that is not a cn.org.bjca.a.a.l, ends as the same
     * IllegalArgumentException.
     */
    private static cn.org.bjca.a.a.l parseRequest(byte[] bytes)
    {
        try
        {
            Object obj = new e_2(bytes).a();
            return (cn.org.bjca.a.a.l)obj;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("badly encoded request");
        }
    }

    @Override
    public final byte[] a()
    {
        ByteArrayOutputStream   baos = new ByteArrayOutputStream();
        aj               aos = new aj(baos);

        try
        {
            aos.a(this);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }

        return baos.toByteArray();
    }
}
