/*
 * Builds a PKCS#10 certification request, signs it with SM2 over SM3 or with RSA over SHA-256, and
 * DER-encodes it. Static tables are filled once at class load and map upper-cased signature names
 * to OIDs and parameters. Each of the two public constructors checks its inputs, then sets the
 * inherited reqInfo, sigAlgId and sigBits. It signs the DER bytes of reqInfo before it stores
 * sigBits. The EC constructor takes a public point and an EC private key, while the RSA
 * constructor takes key parameters plus a key type name. getEncoded then writes the whole request
 * as DER.
 */
package cn.org.bjca.wsecx.core;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.pkcs.RSASSAPSSparams;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.Strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds a certification request from a subject, a public key and a signature name, and encodes it
 * through getEncoded(). Signature names are looked up in the upper-case tables below.
 */
public final class CertRequest extends CertificationRequest
{
    /**
     * Maps upper-case signature names to OIDs. Aliases share one OID: SHA1WITHRSA,
     * SHA1WITHRSAENCRYPTION and RSAWITHSHA1 all map to the same OID, and all five ANDMGF1 names
     * map to the PSS OID. For those names it is the name, not the OID, that selects the
     * parameters.
     */
    private static Hashtable sigOids = new Hashtable();

    /**
     * Holds algorithm parameters keyed by the same upper-case names: the PSS entries hold
     * RSASSA-PSS structures and SM3WITHSM2 holds an OID. A name with no entry gets null
     * parameters.
     */
    private static Hashtable sigParams = new Hashtable();

    /**
     * Maps key algorithm OIDs to the type names that the RSA constructor compares against its type
     * argument when it picks the subject key algorithm.
     */
    private static Hashtable keyAlgorithms = new Hashtable();

    /**
     * Maps OIDs back to one upper-case name each; several OIDs, for example the two SHA-1 with RSA
     * OIDs, map to the same name.
     */
    private static Hashtable oidToSigName = new Hashtable();

    /**
     * Lists OIDs whose algorithm identifier is built with no parameters at all; the RSA
     * constructor checks this list before it consults sigParams.
     */
    private static Vector noParamSigOids = new Vector();

    /**
     * Maps signature names to the OID used as the outer signature algorithm in the EC constructor;
     * only SM3WITHSM2 has an entry.
     */
    private static Hashtable sm2Oids = new Hashtable();

    /**
     * Fills every table once at class load; nothing in this class writes to them afterwards.
     */
    static
    {
        sigOids.put("MD2WITHRSAENCRYPTION", new ASN1ObjectIdentifier("1.2.840.113549.1.1.2"));
        sigOids.put("MD2WITHRSA", new ASN1ObjectIdentifier("1.2.840.113549.1.1.2"));
        sigOids.put("MD5WITHRSAENCRYPTION", new ASN1ObjectIdentifier("1.2.840.113549.1.1.4"));
        sigOids.put("MD5WITHRSA", new ASN1ObjectIdentifier("1.2.840.113549.1.1.4"));
        sigOids.put("RSAWITHMD5", new ASN1ObjectIdentifier("1.2.840.113549.1.1.4"));
        sigOids.put("SHA1WITHRSAENCRYPTION", new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"));
        sigOids.put("SHA1WITHRSA", new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"));
        sigOids.put("SHA224WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha224WithRSAEncryption);
        sigOids.put("SHA224WITHRSA", PKCSObjectIdentifiers.sha224WithRSAEncryption);
        sigOids.put("SHA256WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha256WithRSAEncryption);
        sigOids.put("SHA256WITHRSA", PKCSObjectIdentifiers.sha256WithRSAEncryption);
        sigOids.put("SHA384WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha384WithRSAEncryption);
        sigOids.put("SHA384WITHRSA", PKCSObjectIdentifiers.sha384WithRSAEncryption);
        sigOids.put("SHA512WITHRSAENCRYPTION", PKCSObjectIdentifiers.sha512WithRSAEncryption);
        sigOids.put("SHA512WITHRSA", PKCSObjectIdentifiers.sha512WithRSAEncryption);
        sigOids.put("SHA1WITHRSAANDMGF1", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigOids.put("SHA224WITHRSAANDMGF1", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigOids.put("SHA256WITHRSAANDMGF1", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigOids.put("SHA384WITHRSAANDMGF1", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigOids.put("SHA512WITHRSAANDMGF1", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigOids.put("RSAWITHSHA1", new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"));
        sigOids.put("RIPEMD160WITHRSAENCRYPTION", new ASN1ObjectIdentifier("1.3.36.3.3.1.2"));
        sigOids.put("RIPEMD160WITHRSA", new ASN1ObjectIdentifier("1.3.36.3.3.1.2"));
        sigOids.put("SHA1WITHDSA", new ASN1ObjectIdentifier("1.2.840.10040.4.3"));
        sigOids.put("DSAWITHSHA1", new ASN1ObjectIdentifier("1.2.840.10040.4.3"));
        sigOids.put("SHA224WITHDSA", NISTObjectIdentifiers.dsa_with_sha224);
        sigOids.put("SHA256WITHDSA", NISTObjectIdentifiers.dsa_with_sha256);
        sigOids.put("SHA1WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA1);
        sigOids.put("SHA224WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA224);
        sigOids.put("SHA256WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA256);
        sigOids.put("SHA384WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA384);
        sigOids.put("SHA512WITHECDSA", X9ObjectIdentifiers.ecdsa_with_SHA512);
        sigOids.put("ECDSAWITHSHA1", X9ObjectIdentifiers.ecdsa_with_SHA1);
        sigOids.put("GOST3411WITHGOST3410", CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94);
        sigOids.put("GOST3410WITHGOST3411", CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94);
        sigOids.put("GOST3411WITHECGOST3410", CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_2001);
        sigOids.put("GOST3411WITHECGOST3410-2001", CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_2001);
        sigOids.put("GOST3411WITHGOST3410-2001", CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_2001);
        sigOids.put("SM3WITHSM2", new ASN1ObjectIdentifier("1.2.840.10045.2.1"));
        oidToSigName.put(new ASN1ObjectIdentifier("1.2.156.10197.1.501"), "SM3WITHSM2");
        oidToSigName.put(new ASN1ObjectIdentifier("1.2.156.10197.1.502"), "SHA1WITHSM2");
        oidToSigName.put(new ASN1ObjectIdentifier("1.2.840.113549.1.1.5"), "SHA1WITHRSA");
        oidToSigName.put(PKCSObjectIdentifiers.sha224WithRSAEncryption, "SHA224WITHRSA");
        oidToSigName.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, "SHA256WITHRSA");
        oidToSigName.put(PKCSObjectIdentifiers.sha384WithRSAEncryption, "SHA384WITHRSA");
        oidToSigName.put(PKCSObjectIdentifiers.sha512WithRSAEncryption, "SHA512WITHRSA");
        oidToSigName.put(CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94, "GOST3411WITHGOST3410");
        oidToSigName.put(CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_2001, "GOST3411WITHECGOST3410");
        oidToSigName.put(new ASN1ObjectIdentifier("1.2.840.113549.1.1.4"), "MD5WITHRSA");
        oidToSigName.put(new ASN1ObjectIdentifier("1.2.840.113549.1.1.2"), "MD2WITHRSA");
        oidToSigName.put(new ASN1ObjectIdentifier("1.2.840.10040.4.3"), "SHA1WITHDSA");
        oidToSigName.put(X9ObjectIdentifiers.ecdsa_with_SHA1, "SHA1WITHECDSA");
        oidToSigName.put(X9ObjectIdentifiers.ecdsa_with_SHA224, "SHA224WITHECDSA");
        oidToSigName.put(X9ObjectIdentifiers.ecdsa_with_SHA256, "SHA256WITHECDSA");
        oidToSigName.put(X9ObjectIdentifiers.ecdsa_with_SHA384, "SHA384WITHECDSA");
        oidToSigName.put(X9ObjectIdentifiers.ecdsa_with_SHA512, "SHA512WITHECDSA");
        oidToSigName.put(new ASN1ObjectIdentifier("1.3.14.3.2.29"), "SHA1WITHRSA");
        oidToSigName.put(new ASN1ObjectIdentifier("1.3.14.3.2.27"), "SHA1WITHDSA");
        oidToSigName.put(NISTObjectIdentifiers.dsa_with_sha224, "SHA224WITHDSA");
        oidToSigName.put(NISTObjectIdentifiers.dsa_with_sha256, "SHA256WITHDSA");
        sm2Oids.put("SM3WITHSM2", new ASN1ObjectIdentifier("1.2.156.10197.1.501"));
        keyAlgorithms.put(PKCSObjectIdentifiers.rsaEncryption, "RSA");
        keyAlgorithms.put(X9ObjectIdentifiers.id_dsa, "DSA");
        noParamSigOids.addElement(X9ObjectIdentifiers.ecdsa_with_SHA1);
        noParamSigOids.addElement(X9ObjectIdentifiers.ecdsa_with_SHA224);
        noParamSigOids.addElement(X9ObjectIdentifiers.ecdsa_with_SHA256);
        noParamSigOids.addElement(X9ObjectIdentifiers.ecdsa_with_SHA384);
        noParamSigOids.addElement(X9ObjectIdentifiers.ecdsa_with_SHA512);
        noParamSigOids.addElement(X9ObjectIdentifiers.id_dsa_with_sha1);
        noParamSigOids.addElement(NISTObjectIdentifiers.dsa_with_sha224);
        noParamSigOids.addElement(NISTObjectIdentifiers.dsa_with_sha256);
        noParamSigOids.addElement(CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_94);
        noParamSigOids.addElement(CryptoProObjectIdentifiers.gostR3411_94_with_gostR3410_2001);


        // Each salt length equals its hash's output in bytes: 20 for SHA-1, then 28, 32, 48 and 64
        // for SHA-224 through SHA-512.
        sigParams.put("SHA1WITHRSAANDMGF1", buildPssParams(new AlgorithmIdentifier(X509ObjectIdentifiers.id_SHA1, DERNull.INSTANCE), 20));
        sigParams.put("SHA224WITHRSAANDMGF1", buildPssParams(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha224, DERNull.INSTANCE), 28));
        sigParams.put("SHA256WITHRSAANDMGF1", buildPssParams(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), 32));
        sigParams.put("SHA384WITHRSAANDMGF1", buildPssParams(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha384, DERNull.INSTANCE), 48));
        sigParams.put("SHA512WITHRSAANDMGF1", buildPssParams(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha512, DERNull.INSTANCE), 64));
        // For SM3WITHSM2 the parameter is an OID rather than a parameter structure; the EC
        // constructor puts it into the subject key's algorithm identifier.
        sigParams.put("SM3WITHSM2", new ASN1ObjectIdentifier("1.2.156.10197.1.301"));
    }

    /**
     * Wraps an already parsed request sequence and leaves reading its fields to the superclass.
     */
    private CertRequest(ASN1Sequence req)
    {
        super(req);
    }

    /**
     * Signs with SM2 over SM3. sigName must be a key in sigOids, and subject and publicKey must be
     * non-null, otherwise an IllegalArgumentException is thrown before any encoding. The key bits
     * come from publicKey while privKey signs, so the two must form one key pair for the signature
     * to verify.
     */
    public CertRequest(String sigName, X500Name subject, ECPublicKeyParameters publicKey, ASN1Set attributes, ECPrivateKeyParameters privKey)
            throws CryptoException
    {
        // Upper-casing lets any letter case match; for example "sm3WithSm2" finds SM3WITHSM2.
        ASN1ObjectIdentifier sigOID = (ASN1ObjectIdentifier)sigOids.get(Strings.toUpperCase(sigName));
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
        // Takes the outer signature algorithm from sm2Oids, not sigOids, and builds it without
        // parameters.
        sigAlgId = new AlgorithmIdentifier((ASN1ObjectIdentifier)sm2Oids.get(Strings.toUpperCase(sigName)));
        // Reads the public point's affine x and y as BigIntegers; SM2Signature's encoding of them
        // becomes the subject key bits.
        SM2Signature signature = new SM2Signature(publicKey.getQ().getAffineXCoord().toBigInteger(),
                publicKey.getQ().getAffineYCoord().toBigInteger());
        // Despite the variable name, this identifier (the sigOids OID plus the sigParams entry)
        // becomes the algorithm of the subject public key info; for SM3WITHSM2 its parameter is
        // the OID stored in sigParams.
        AlgorithmIdentifier signatureAlg = new AlgorithmIdentifier(sigOID, (ASN1Encodable)sigParams.get(Strings.toUpperCase(sigName)));
        SubjectPublicKeyInfo subPubInfo = new SubjectPublicKeyInfo(signatureAlg, signature.getEncoded());
        try
        {
            // Any failure here is reported with a fixed message, and the original exception is not
            // attached.
            reqInfo = new CertificationRequestInfo(subject, subPubInfo, attributes);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("can't encode public key");
        }
        SM3Digest digest = new SM3Digest();
        SM2Signer signer;
        try
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            ASN1OutputStream dEnc = ASN1OutputStream.create(bOut, ASN1Encoding.DER);


            // The signature covers exactly these encoded bytes of reqInfo, so reqInfo must not change
            // after signing.
            dEnc.writeObject(reqInfo);

            byte[] encCertInfo = bOut.toByteArray();

            signer = new SM2Signer(digest);

            // Passing true selects signing; a failure here or in the encoding above is rethrown by
            // the catch below as IllegalArgumentException with the cause's text appended.
            signer.init(true, privKey);

            // Feeds only the DER encoding of reqInfo to the signer; these are the same bytes
            // getEncoded later emits inside the request.
            signer.update(encCertInfo, 0, encCertInfo.length);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("exception encoding TBS cert request - " + e);
        }
        // generateSignature sits outside the try, so its CryptoException reaches the caller as
        // declared rather than being wrapped.
        sigBits = new DERBitString(signer.generateSignature());
    }

    /**
     * Forwards to the public RSA constructor with a zero byte.
     */
    private CertRequest(String sigName, String type, X500Name subject, RSAKeyParameters publicKey, ASN1Set attributes, RSAKeyParameters privKey)
            throws CryptoException, IOException
    {
        this(sigName,type,subject,publicKey,attributes,privKey,(byte)0);
    }

    /**
     * Signs with RSA over SHA-256. The dummy byte is never read; it only gives this public
     * constructor a parameter list distinct from the private one. type names the subject key
     * algorithm, for example "RSA", and the same lookup and null checks as in the SM2 constructor
     * apply.
     */
    public CertRequest(String sigName, String type, X500Name subject, RSAKeyParameters publicKey, ASN1Set attributes, RSAKeyParameters privKey, byte dummy)
            throws CryptoException, IOException
    {
        SHA256Digest digest;
        ASN1ObjectIdentifier sigOID = (ASN1ObjectIdentifier)sigOids.get(Strings.toUpperCase(sigName));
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
        // Picks sigAlgId three ways: an OID in noParamSigOids gets no parameters, a name in
        // sigParams gets its entry, and anything else gets null parameters. For example,
        // SHA256WITHRSAANDMGF1 takes the second branch with SHA-256 PSS parameters and salt 32,
        // while SHA256WITHRSA falls to the last.
        if (noParamSigOids.contains(sigOID))
        {
            sigAlgId = new AlgorithmIdentifier(sigOID);
        }
        else if (sigParams.containsKey(Strings.toUpperCase(sigName)))
        {
            ASN1Encodable sigParam = (ASN1Encodable)sigParams.get(Strings.toUpperCase(sigName));
            sigAlgId = new AlgorithmIdentifier(sigOID, sigParam);
        }
        else
        {
            sigAlgId = new AlgorithmIdentifier(sigOID, null);
        }

        BigInteger modulus = publicKey.getModulus();
        BigInteger publicExponent = publicKey.getExponent();
        // Builds the subject key as the RSAPublicKey structure of modulus and exponent, which is
        // DER-encoded below as the key bits.
        RSAPublicKey subkey = new RSAPublicKey(modulus, publicExponent);

        AlgorithmIdentifier subAlg = null;
        // Looks for the OID whose name equals type exactly, case included. Each name appears once,
        // so Hashtable's unordered enumeration cannot change the result. With type "RSA" the
        // result is rsaEncryption without parameters.
        for (Enumeration e = keyAlgorithms.keys(); e.hasMoreElements(); )
        {
            ASN1ObjectIdentifier algOid = (ASN1ObjectIdentifier)e.nextElement();
            String algName = (String)keyAlgorithms.get(algOid);
            if (algName.equals(type))
            {
                subAlg = new AlgorithmIdentifier(algOid);
                break;
            }
        }
        // When no name matches, for example "rsa" or null, the subject key reuses the signature
        // algorithm identifier.
        if (subAlg == null)
        {
            subAlg = sigAlgId;
        }
        byte[] subBytes  = subkey.getEncoded(ASN1Encoding.DER);
        SubjectPublicKeyInfo subPubInfo = new SubjectPublicKeyInfo(subAlg, subBytes);
        try
        {
            reqInfo = new CertificationRequestInfo(subject, subPubInfo, attributes);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("can't encode public key");
        }
        // RSADigestSigner hashes the encoded info with SHA-256, wraps the hash with its digest
        // identifier, and signs the result with privKey.
        digest = new SHA256Digest();
        RSADigestSigner signer = new RSADigestSigner(digest);

        // init is outside the try, so errors from it are not turned into IllegalArgumentException.
        signer.init(true, privKey);
        try
        {
            ByteArrayOutputStream bOut = new ByteArrayOutputStream();
            ASN1OutputStream dEnc = ASN1OutputStream.create(bOut, ASN1Encoding.DER);


            dEnc.writeObject(reqInfo);

            byte[] encCertInfo = bOut.toByteArray();

            signer.update(encCertInfo, 0, encCertInfo.length);
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("exception encoding TBS cert request - " + e);
        }
        // As on the SM2 path, a CryptoException from signing propagates unwrapped.
        byte[] bytes = signer.generateSignature();
        sigBits = new DERBitString(bytes);
    }

    /**
     * Parses the bytes into a sequence before the superclass reads its fields; bad input surfaces
     * as IllegalArgumentException from parseRequest.
     */
    private CertRequest(byte[] req)
    {
        super(parseRequest(req));
    }

    /**
     * Builds RSASSA-PSS parameters from the given hash, MGF1 over that same hash, the salt length
     * in bytes and trailer field 1; for SHA-256 the salt is 32.
     */
    private static RSASSAPSSparams buildPssParams(AlgorithmIdentifier hashAlg, int saltSize)
    {
        return new RSASSAPSSparams(hashAlg, new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1, hashAlg),
                new ASN1Integer(saltSize), new ASN1Integer(1));
    }

    /**
     * Any decoding failure, or a result that is not a sequence, ends as the same
     * IllegalArgumentException.
     */
    private static ASN1Sequence parseRequest(byte[] bytes)
    {
        try
        {
            // readObject returns only the first object, so any bytes after it are ignored; a
            // non-sequence fails the cast and lands in the catch.
            Object obj = new ASN1InputStream(bytes).readObject();
            return (ASN1Sequence)obj;
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("badly encoded request");
        }
    }

    /**
     * Always writes DER through this object's ASN.1 form, which is built from reqInfo, sigAlgId
     * and sigBits. An IOException becomes a RuntimeException that carries only the exception's
     * text.
     */
    @Override
    public final byte[] getEncoded()
    {
        ByteArrayOutputStream   baos = new ByteArrayOutputStream();
        ASN1OutputStream aos = ASN1OutputStream.create(baos, ASN1Encoding.DER);

        try
        {
            aos.writeObject(this);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }

        return baos.toByteArray();
    }
}
