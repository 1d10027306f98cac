/*
 * Builds PKCS#10 certification requests with CertRequest for an RSA key and an SM2 key. Each
 * request is parsed back with Bouncy Castle, and its self-signature is verified with the public
 * key carried inside it. CertRequest takes a signature algorithm name, a subject, the public key,
 * an attribute set and the private key, and getEncoded gives the DER request. The RSA form also
 * takes a key algorithm name and a trailing byte. An unknown algorithm name is refused with
 * IllegalArgumentException.
 */
package cn.org.bjca.wsecx.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.Signer;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.junit.Test;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

public class CertRequestTest
{
    /** Parses the request, checks its subject and signature algorithm, and verifies the signature. */
    private static void assertSigned(byte[] encoded, String sigOid, Signer verifier) throws Exception
    {
        CertificationRequest req = CertificationRequest.getInstance(encoded);
        // X500Name prints the parsed subject as comma-separated RDNs without spaces, so the spaced
        // input name compares equal in this form.
        assertEquals("CN=Test,O=Example,C=CN", req.getCertificationRequestInfo().getSubject().toString());
        assertEquals(sigOid, req.getSignatureAlgorithm().getAlgorithm().getId());
        // The signature covers the DER encoding of CertificationRequestInfo, so that encoding is
        // rebuilt and fed to the verifier.
        byte[] tbs = req.getCertificationRequestInfo().getEncoded(ASN1Encoding.DER);
        // Verifying with the key taken from the request itself shows that the request was signed
        // by the private half of the key it carries; false selects verify mode.
        verifier.init(false, PublicKeyFactory.createKey(req.getCertificationRequestInfo().getSubjectPublicKeyInfo()));
        verifier.update(tbs, 0, tbs.length);
        assertTrue(verifier.verifySignature(req.getSignature().getOctets()));
    }

    @Test
    public void rsaRequestParsesAndVerifies() throws Exception
    {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        java.security.KeyPair kp = gen.generateKeyPair();
        // The JCA keys are turned into Bouncy Castle RSAKeyParameters. The public one holds the
        // modulus and public exponent; the private one, marked true, holds the modulus and private
        // exponent only.
        RSAPublicKey pub = (RSAPublicKey)kp.getPublic();
        RSAPrivateKey priv = (RSAPrivateKey)kp.getPrivate();
        // The name is looked up upper-cased.
        CertRequest csr = new CertRequest("sha256WithRSA", "RSA", new X500Name("CN=Test, O=Example, C=CN"),
                new RSAKeyParameters(false, pub.getModulus(), pub.getPublicExponent()), new DERSet(),
                new RSAKeyParameters(true, pub.getModulus(), priv.getPrivateExponent()), (byte)0);
        byte[] encoded = csr.getEncoded();
        // RSADigestSigner over SHA-256 checks a PKCS#1 signature, matching the "sha256WithRSA"
        // name, and the asserted OID is the one the request records for that algorithm.
        assertSigned(encoded, "1.2.840.113549.1.1.11", new RSADigestSigner(new SHA256Digest()));
        // The public key info carries the plain RSA key identifier, which is separate from the
        // signature algorithm identifier.
        assertEquals("1.2.840.113549.1.1.1", CertificationRequest.getInstance(encoded).getCertificationRequestInfo()
                .getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm().getId());
    }

    @Test
    public void sm2RequestParsesAndVerifies() throws Exception
    {
        // Both keys are built on the same sm2p256v1 domain, so the public point and the private
        // scalar belong together.
        ECDomainParameters dom = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(dom, new SecureRandom()));
        AsymmetricCipherKeyPair kp = gen.generateKeyPair();
        ECPublicKeyParameters pub = (ECPublicKeyParameters)kp.getPublic();
        BigInteger d = ((ECPrivateKeyParameters)kp.getPrivate()).getD();
        CertRequest csr = new CertRequest("SM3WITHSM2", new X500Name("CN=Test, O=Example, C=CN"),
                new ECPublicKeyParameters(pub.getQ(), dom), new DERSet(), new ECPrivateKeyParameters(d, dom));
        // SM2Signer with its default settings verifies the signature recorded under the
        // SM3-with-SM2 OID.
        assertSigned(csr.getEncoded(), "1.2.156.10197.1.501", new SM2Signer());
        // The attributes given are signed with the request.
        assertEquals(new DERSet(), CertificationRequest.getInstance(csr.getEncoded()).getCertificationRequestInfo().getAttributes());
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownSignatureNameIsRefused() throws Exception
    {
        // The name is checked before any key is touched, so null key and attribute arguments still
        // end in IllegalArgumentException rather than a NullPointerException.
        new CertRequest("SHA256WITHFOO", new X500Name("CN=Test"), null, null, null);
    }
}
