/*
 * Tests SecurityUtil: loading the sample PKCS#12 and a JKS built from it at run time, RSA signing
 * and encryption, DES and RC2, triple DES checked against the JDK's DESede, HMAC checked against
 * javax.crypto.Mac, and file and certificate helpers. Each test builds its own instance; tests
 * needing the private key load the keystore first through pfx().
 */
package draribex.msg.security;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityUtilTest
{
	static final String PFX = "conf/front.p12", CER = "conf/front.cer", PASS = "fronttest";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static SecurityUtil pfx() throws Exception
	{
		SecurityUtil su = new SecurityUtil();
		su.loadpfx(PFX, PASS);
		return su;
	}

	@Test
	public void loadsPfxAndJksKeys() throws Exception
	{
		X509Certificate cert = SecurityUtil.byte2cert(SecurityUtil.readfile(CER));
		SecurityUtil su = pfx();
		// The loaded key entry's certificate must match the standalone .cer in subject, serial and
		// expiry.
		assertEquals(cert.getSubjectDN().toString(), su.getDn());
		assertEquals(cert.getSerialNumber().toString(), su.getSerialNumber());
		assertEquals(cert.getNotAfter(), su.getExpire());

		SecurityUtil bad = new SecurityUtil();
		// An empty path, an empty password and a wrong password each throw.
		assertThrows(Exception.class, () -> bad.loadpfx("", PASS));
		assertThrows(Exception.class, () -> bad.loadpfx(PFX, ""));
		assertThrows(Exception.class, () -> bad.loadpfx(PFX, "wrong"));

		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(new ByteArrayInputStream(SecurityUtil.readfile(PFX)), PASS.toCharArray());
		Key key = p12.getKey("front", PASS.toCharArray());
		KeyStore jks = KeyStore.getInstance("JKS");
		// Loading with null creates an empty keystore to hold the copied entry.
		jks.load(null, null);
		jks.setKeyEntry("front", key, PASS.toCharArray(), new Certificate[] { cert });
		File f = tmp.newFile("front.jks");
		try(FileOutputStream out = new FileOutputStream(f))
		{
			jks.store(out, PASS.toCharArray());
		}
		SecurityUtil sj = new SecurityUtil();
		sj.loadjks(f.getPath(), PASS);
		assertEquals(su.getSerialNumber(), sj.getSerialNumber());
		byte[] d = "jks".getBytes();
		// A signature made by the JKS instance verifies with the PKCS#12 certificate, so both hold
		// the same key.
		assertTrue(su.Verify(d, sj.Sign(d, SecurityUtil.JCE_ALG_SHA1SIGN), SecurityUtil.JCE_ALG_SHA1SIGN, cert.getPublicKey()));
	}

	@Test
	public void signsVerifiesAndWrapsWithRsa() throws Exception
	{
		SecurityUtil su = pfx();
		PublicKey pub = su.getCertificate().getPublicKey();
		byte[] d = "报文体".getBytes("GBK");
		for(String alg : new String[] { SecurityUtil.JCE_ALG_SHA1SIGN, SecurityUtil.JCE_ALG_MD5SIGN })
		{
			byte[] sign = su.Sign(d, alg);
			assertTrue(su.Verify(d, sign, alg, pub));
			assertFalse(su.Verify("changed".getBytes(), sign, alg, pub));
		}
		// Encrypted with the certificate's public key and decrypted with the loaded private key.
		byte[] e = su.RSAEncrypt(d, SecurityUtil.JCE_ALG_RSAENC, pub);
		assertFalse(Arrays.equals(d, e));
		assertArrayEquals(d, su.RSADecrypt(e, SecurityUtil.JCE_ALG_RSAENC));
	}

	@Test
	public void symmetricCiphersRoundTrip() throws Exception
	{
		SecurityUtil su = new SecurityUtil();
		// 17 bytes is not a multiple of the 8-byte block, so padding is exercised.
		byte[] d = "0123456789abcdef-".getBytes();
		byte[] des = su.GenerateKey(SecurityUtil.JCE_ALG_DES_GEN);
		assertEquals(8, des.length);
		assertArrayEquals(d, su.Decrypt(su.Encrypt(d, SecurityUtil.JCE_ALG_DES, des), SecurityUtil.JCE_ALG_DES, des));
		byte[] rc2 = su.GenerateKey(SecurityUtil.JCE_ALG_RC2_GEN);
		assertEquals(16, rc2.length);
		byte[] e = su.Encrypt(d, SecurityUtil.JCE_ALG_RC2, rc2);
		assertFalse(Arrays.equals(d, e));
		assertArrayEquals(d, su.Decrypt(e, SecurityUtil.JCE_ALG_RC2, rc2));

		// 单个分组、零向量的 CBC 与 ECB 相同，可与 DESede 对照
		byte[] block = "8bytes!!".getBytes();
		byte[] k24 = "0123456789abcdefghijklmn".getBytes();
		byte[] k16 = Arrays.copyOf(k24, 16);
		// A 16-byte key is widened to K1K2K1: bytes 0 to 7 are copied to 16 to 23, so
		// "0123456789abcdef" becomes "0123456789abcdef01234567".
		byte[] k16as24 = Arrays.copyOf(k16, 24);
		System.arraycopy(k16, 0, k16as24, 16, 8);
		// Each pair is the key given to SecurityUtil and the DESede key expected to give the same
		// block.
		byte[][][] keys = { { k24, k24 }, { k16, k16as24 } };
		for(byte[][] k : keys)
		{
			Cipher ede = Cipher.getInstance("DESede/ECB/NoPadding");
			ede.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k[1], "DESede"));
			byte[] c = su.DES3Encrypt(block, SecurityUtil.JCE_ALG_DES_NOPAD, k[0]);
			assertArrayEquals(ede.doFinal(block), c);
			assertArrayEquals(block, su.DES3Decrypt(c, SecurityUtil.JCE_ALG_DES_NOPAD, k[0]));
		}
		// A 15-byte key is refused both ways.
		assertThrows(Exception.class, () -> su.DES3Encrypt(block, SecurityUtil.JCE_ALG_DES_NOPAD, new byte[15]));
		assertThrows(Exception.class, () -> su.DES3Decrypt(block, SecurityUtil.JCE_ALG_DES_NOPAD, new byte[15]));
	}

	@Test
	public void hmacMatchesJce() throws Exception
	{
		SecurityUtil su = new SecurityUtil();
		byte[] d = "message".getBytes();
		// At 100 bytes the key exceeds the 64-byte block of SHA-1 and MD5, so HMAC hashes it
		// first; "key" covers the short case.
		byte[] longkey = new byte[100];
		Arrays.fill(longkey, (byte)7);
		String[][] algs = { { SecurityUtil.JCE_ALG_SHA1, "HmacSHA1" }, { SecurityUtil.JCE_ALG_MD5, "HmacMD5" } };
		for(String[] alg : algs)
			for(byte[] key : new byte[][] { "key".getBytes(), longkey })
			{
				Mac mac = Mac.getInstance(alg[1]);
				mac.init(new SecretKeySpec(key, alg[1]));
				byte[] expected = mac.doFinal(d);
				assertArrayEquals(expected, su.HMacSign(d, key, alg[0]));
				// HmacVerify returns 0 on a match and -1 once one bit of the expected value is
				// flipped.
				assertEquals(0, su.HmacVerify(d, key, expected, alg[0]));
				expected[0] ^= 1;
				assertEquals(-1, su.HmacVerify(d, key, expected, alg[0]));
			}
	}

	@Test
	public void filesAndCertificates() throws Exception
	{
		// The file does not exist yet; writefile creates it in the temp folder.
		String f = new File(tmp.getRoot(), "data.bin").getPath();
		byte[] d = { 0, 1, -1, 'a' };
		SecurityUtil.writefile(f, d);
		assertArrayEquals(d, SecurityUtil.readfile(f));
		assertThrows(Exception.class, () -> SecurityUtil.readfile(f + ".missing"));
		assertTrue(SecurityUtil.byte2cert(SecurityUtil.readfile(CER)).getSubjectDN().toString().contains("Front Test"));
		// Bytes that are not a certificate make byte2cert throw.
		assertThrows(Exception.class, () -> SecurityUtil.byte2cert("junk".getBytes()));
	}
}
