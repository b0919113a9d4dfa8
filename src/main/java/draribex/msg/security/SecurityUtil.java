/*
 * Wraps JCE and Bouncy Castle calls for signing, RSA and DES/RC2 encryption, hashing, HMAC, key
 * generation, certificate parsing and file I/O. The constructor registers the Bouncy Castle
 * provider, which most other methods name through providerName. loadpfx or loadjks must run first,
 * since they fill the shared keystore, signcert, privatekey and x509 fields that Sign, RSADecrypt
 * and the certificate getters read. Most crypto methods catch their own errors, print the stack
 * trace and return null or false instead of throwing.
 */
package draribex.msg.security;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SecurityUtil
{
	/**
	 * Provider name passed to every getInstance call except those for the keystore of loadjks,
	 * MessageDigest and CertificateFactory.
	 */
	private String
		providerName=BouncyCastleProvider.PROVIDER_NAME;
	public static final String
		JCE_ALG_DES_GEN="DES",
		JCE_ALG_RC2_GEN="RC2",
		JCE_ALG_DES="DES/CBC/PKCS5Padding",
		JCE_ALG_DES_NOPAD="DES/CBC/NoPadding",
		JCE_ALG_RC2="RC2/CBC/PKCS5Padding",
		JCE_ALG_MD5SIGN="Md5WithRSA",
		JCE_ALG_SHA1SIGN="SHA1WithRSA",
		JCE_ALG_MD5="MD5",
		JCE_ALG_SHA1="SHA-1",
		JCE_ALG_RSAENC="RSA/ECB/PKCS1Padding";

	public static void version()
	{
		System.out.println("SecurityUtil class Copyright(C) by acme v1.0 20131213");
	}
	private KeyStore keystore=null;
	private Certificate signcert=null;
	private PrivateKey privatekey=null;
	private X509Certificate x509=null;
	/**
	 * Adds the Bouncy Castle provider only if none is registered under providerName; if it is
	 * still missing, the constructor returns quietly and later provider lookups fail inside their
	 * methods.
	 */
	public SecurityUtil()
	{
		try
		{
			Provider pp=java.security.Security.getProvider(providerName);
			if	( pp==null )
			{
				 int pos=java.security.Security.addProvider(
					new BouncyCastleProvider());
				System.out.println(getClass().getName()+
					" Add BouncyCastleProvider provider in position:"+pos);
				pp=java.security.Security.getProvider(providerName);
			}
			if	( pp==null )
			{
				System.out.println(getClass().getName()+
					" Not install org.bouncycastle.jce.provider.BouncyCastleProvider");
				return;
			}
		}
		catch(Exception e)
		{	e.printStackTrace(); }
	}
	/**
	 * Requires exactly one alias in the PKCS12 file; zero or several end in the "load pfx fail"
	 * exception, because the inner exception is caught by the Throwable handler and rethrown with
	 * that message.
	 */
	public void loadpfx(String pfxfile,String passwd)throws Exception
	{
		if	( pfxfile==null || pfxfile.length()==0 ||
			passwd==null || passwd.length()==0 )
			throw new Exception(getClass().getName()+" loadpfx(S,S)"+
				" input parameter error!");
		FileInputStream in=null;

		try
		{
			in = new FileInputStream(pfxfile);
			keystore = KeyStore.getInstance("PKCS12", providerName);
			keystore.load(in, passwd.toCharArray());

			int i=0;
			Enumeration enumeration=keystore.aliases();
			String sigcertname="";
			// Only the last alias seen survives the loop, which is enough because the count check
			// below rejects any file with more than one.
			while( enumeration.hasMoreElements() )
			{
				sigcertname = (String)enumeration.nextElement();
				i++;
			}
			if	( i != 1 )
				throw new Exception(getClass().getName()+
					" loadpfx(S,S) not find certificate from the pfx file!");

			signcert = keystore.getCertificate(sigcertname);
			privatekey = (PrivateKey)keystore.getKey(sigcertname,
				passwd.toCharArray());

			// Re-parses the stored certificate through the default X.509 factory so x509 holds a
			// concrete X509Certificate for the getters.
			ByteArrayInputStream bi=new ByteArrayInputStream(signcert.getEncoded());
			CertificateFactory cf=CertificateFactory.getInstance("X.509");
			x509=(X509Certificate)cf.generateCertificate(bi);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new Exception(getClass().getName()+
				" loadpfx(S,S) load pfx fail!");
		}
		finally
		{
			if	( in !=null )
			{
				try { in.close(); }
				catch( IOException ee ){ ee.printStackTrace(); }
			}
		}
	}
	/**
	 * Unlike loadpfx, accepts any number of aliases and prints each certificate; the last alias
	 * that has a private key supplies signcert and privatekey.
	 */
	public void loadjks(String jksfile,String passwd)throws Exception
	{
		if	( jksfile==null || jksfile.length()==0 ||
			passwd==null || passwd.length()==0 )
			throw new Exception(getClass().getName()+" loadjks(S,S)"+
				" input parameter error!");
		FileInputStream in=null;

		try
		{
			in = new FileInputStream(jksfile);
			keystore = KeyStore.getInstance("JKS");
			keystore.load(in, passwd.toCharArray());
			Enumeration ee=keystore.aliases();
			String aliase="";
			while( ee.hasMoreElements() )
			{
				aliase=(String)ee.nextElement();
				Certificate cc=keystore.getCertificate(aliase);
				System.out.println("-------"+aliase+" certificate infomation -------");
				System.out.println(cc.toString());
				PrivateKey pk=(PrivateKey)keystore.getKey(aliase,passwd.toCharArray());
				if	( pk!=null )
				{
					signcert=keystore.getCertificate(aliase);
					privatekey=pk;
				}
			}
			// If no alias had a key, signcert keeps its earlier value; when that is null the call
			// throws, and the handler turns it into "load jks fail".
			ByteArrayInputStream bi=new ByteArrayInputStream(signcert.getEncoded());
			CertificateFactory cf=CertificateFactory.getInstance("X.509");
			x509=(X509Certificate)cf.generateCertificate(bi);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new Exception(getClass().getName()+
				" loadjks(S,S) load jks fail!");
		}
		finally
		{
			if	( in !=null )
			{
				try { in.close(); }
				catch( IOException ee ){ ee.printStackTrace(); }
			}
		}
	}
	/**
	 * Signs with the private key from the last load; before any load the key is null, initSign
	 * throws and the result is null.
	 */
	public byte[] Sign(byte pData[],String alg)
	{
		try
		{
			Signature
				signature = Signature.getInstance(alg,providerName);
			signature.initSign(privatekey);
			signature.update(pData);
			return signature.sign();
		}
		catch(Exception e)
		{	e.printStackTrace();return null; }
	}
	/**
	 * Returns false both when the signature does not match and when any step throws.
	 */
	public boolean Verify(byte pData[],byte sData[],String alg,PublicKey pk)
	{
		try
		{
			Signature
				signature = Signature.getInstance(alg,providerName);
			signature.initVerify(pk);
			signature.update(pData);
			return signature.verify(sData);
		}
		catch(Exception e)
		{	e.printStackTrace();return false; }
	}
	public byte[] RSAEncrypt(byte pData[],String alg,PublicKey pk)
	{
		try
		{
			Cipher cipher=Cipher.getInstance(alg,providerName);
			cipher.init(Cipher.ENCRYPT_MODE, pk);
			return cipher.doFinal(pData);
		}
		catch(Exception e)
		{	e.printStackTrace();return null; }
	}
	/**
	 * Decrypts with the loaded private key, pairing with RSAEncrypt under the certificate's public
	 * key.
	 */
	public byte[] RSADecrypt(byte cData[],String alg)
	{
		try
		{
			Cipher cipher=Cipher.getInstance(alg,providerName);
			cipher.init(Cipher.DECRYPT_MODE, privatekey);
			return cipher.doFinal(cData);
		}
		catch(Exception e)
		{	e.printStackTrace();return null; }
	}

	private byte[] default_iv={0,0,0,0,0,0,0,0};
	/**
	 * One fixed IV built from default_iv is shared by Encrypt and Decrypt, so data is only
	 * readable by a peer using the same IV.
	 */
	private IvParameterSpec IV=new IvParameterSpec(default_iv);
	public byte[] Encrypt(byte pData[],String alg,byte[] key)
	{
		try
		{
			// Only an alg exactly equal to JCE_ALG_RC2 selects an RC2 key; any other string,
			// including JCE_ALG_DES_NOPAD, builds a DES key.
			String genalg=(alg.equals(JCE_ALG_RC2)?JCE_ALG_RC2_GEN:JCE_ALG_DES_GEN);
			SecretKeySpec sks=new SecretKeySpec(key,genalg);
			Cipher cipher=Cipher.getInstance(alg,providerName);
			IvParameterSpec ivsp=IV;
			if	( genalg.equals(JCE_ALG_DES_GEN) )
				cipher.init(Cipher.ENCRYPT_MODE, sks, ivsp);
			else if ( genalg.equals(JCE_ALG_RC2_GEN) )
			{
				// RC2 effective key bits come from the key length, so a 16-byte key gives 128
				// bits.
				RC2ParameterSpec rc2ps=new RC2ParameterSpec(key.length*8,ivsp.getIV());
				cipher.init(Cipher.ENCRYPT_MODE, sks,rc2ps);
			}
			return cipher.doFinal(pData);
		}
		catch(Exception e)
		{	e.printStackTrace();return null; }
	}
	public byte[] Decrypt(byte cData[],String alg,byte[] key)
	{
		try
		{
			String genalg=(alg.equals(JCE_ALG_RC2)?JCE_ALG_RC2_GEN:JCE_ALG_DES_GEN);
			SecretKeySpec sks=new SecretKeySpec(key,genalg);
			Cipher cipher=Cipher.getInstance(alg,providerName);
			IvParameterSpec ivsp=IV;
			if	( genalg.equals(JCE_ALG_DES_GEN) )
				cipher.init(Cipher.DECRYPT_MODE, sks, ivsp);
			else if	( genalg.equals(JCE_ALG_RC2_GEN) )
			{
				RC2ParameterSpec rc2ps=new RC2ParameterSpec(key.length*8,ivsp.getIV());
				cipher.init(Cipher.DECRYPT_MODE, sks,rc2ps);
			}
			return cipher.doFinal(cData);
		}
		catch(Exception e)
		{	e.printStackTrace();return null; }
	}
	/**
	 * Builds triple DES as encrypt-decrypt-encrypt from single DES calls; a 16-byte key reuses
	 * bytes 0-7 as the third key, a key of 24 or more bytes takes bytes 16-23.
	 */
	public byte[] DES3Encrypt(byte pData[],String alg,byte[] key)throws Exception
	{
		if	( key==null || key.length<16 )
			throw new Exception(getClass().getName()+" DES3Encrypt(B,S,B)"+ " key error!");
		byte k1[]=new byte[8];
		byte k2[]=new byte[8];
		byte k3[]=new byte[8];
		System.arraycopy(key,0,k1,0,8);
		System.arraycopy(key,8,k2,0,8);
		// A key of 17 to 23 bytes makes this copy throw ArrayIndexOutOfBoundsException, since 8
		// bytes are read from offset 16.
		if	( key.length==16 )
			System.arraycopy(key,0,k3,0,8);
		else	System.arraycopy(key,16,k3,0,8);
		byte ed1[]=Encrypt(pData,alg,k1);
		byte ed2[]=Decrypt(ed1,alg,k2);
		byte ed3[]=Encrypt(ed2,alg,k3);
		return ed3;
	}
	/**
	 * Reverses DES3Encrypt by running the keys backwards, decrypting with k3, encrypting with k2,
	 * then decrypting with k1.
	 */
	public byte[] DES3Decrypt(byte cData[],String alg,byte[] key)throws Exception
	{
		if	( key==null || key.length<16 )
			throw new Exception(getClass().getName()+" DES3Decrypt(B,S,B)"+ " key error!");
		byte k1[]=new byte[8];
		byte k2[]=new byte[8];
		byte k3[]=new byte[8];

		System.arraycopy(key,0,k1,0,8);
		System.arraycopy(key,8,k2,0,8);
		if	( key.length==16 )
			System.arraycopy(key,0,k3,0,8);
		else	System.arraycopy(key,16,k3,0,8);
		byte ed1[]=Decrypt(cData,alg,k3);
		byte ed2[]=Encrypt(ed1,alg,k2);
		byte ed3[]=Decrypt(ed2,alg,k1);
		return ed3;
	}

	/**
	 * Uses the default provider lookup, so mech is a plain digest name such as JCE_ALG_SHA1.
	 */
	public byte[] GenHash(byte[] data,String mech)throws Exception
	{
		MessageDigest md;
		try
		{
			md=MessageDigest.getInstance(mech);
		}
		catch (NoSuchAlgorithmException ee)
		{
			ee.printStackTrace();
			throw new Exception(getClass().getName()+" GenHash(S)"+ " exception!");
		}
		return md.digest(data);
	}
	/**
	 * Builds HMAC by hand over a 64-byte block: a key longer than 64 bytes is hashed first, then
	 * padded with zeros and XORed with 0x36 and 0x5c.
	 */
	public byte[] HMacSign(byte pData[],byte pKey[],String mHmac)
		throws Exception
	{
		byte[]	IPAD=new byte[64];
		byte[]	OPAD=new byte[64];

		if	( pData==null || pKey==null )
			throw new Exception(getClass().getName()+" HMacSign(B],B],S)"+
				" parameter is null!");
		byte[]	bDigest=null;
		/* 计算长度是否大于  64 */
		if (pKey.length>IPAD.length)
			bDigest=GenHash(pKey, mHmac);
		else	bDigest=pKey;
		/* 准备 IPAD、OPAD */
		for	(int i=0; i<IPAD.length; i++)
		{
			IPAD[i]=(byte)0;
			OPAD[i]=(byte)0;
		}

		// Copies only the key bytes, so the rest of each 64-byte pad stays zero before the XOR; a
		// 20-byte key fills positions 0-19.
		System.arraycopy(bDigest, 0, IPAD, 0, bDigest.length);
		System.arraycopy(bDigest, 0, OPAD, 0, bDigest.length);
		for (int i=0; i<IPAD.length; i++)
		{
			IPAD[i]^=0x36;
			OPAD[i]^=0x5c;
		}
		byte[] msg=new byte[IPAD.length+pData.length];
		System.arraycopy(IPAD, 0, msg, 0, IPAD.length);
		System.arraycopy(pData, 0, msg, IPAD.length, pData.length);
		/* 首先对  msg 计算杂凑值  */
		bDigest=GenHash(msg,mHmac);

		/* 准备计算  OPAD||Digest() */
		msg=new byte[OPAD.length+bDigest.length];
		System.arraycopy(OPAD, 0, msg, 0, OPAD.length);
		System.arraycopy(bDigest, 0, msg, OPAD.length, bDigest.length);
		/* HMAC 计算即为： Digest(OPAD||Digest(IPAD||text)) */
		bDigest=GenHash(msg, mHmac);
		return bDigest;
	}
	/**
	 * Returns 0 on a match, -1 on a length or content mismatch, and -2 when the expected hmac is
	 * null.
	 */
	public int HmacVerify(byte[] data, byte[] key, byte[] hmac,String mech)
		throws Exception
	{
		byte[] mac=HMacSign(data, key, mech);
		if (mac==null || hmac==null)
			return -2;
		/* 然后逐一比较 */
		if	(mac.length!=hmac.length)
			return -1;
		// MessageDigest.isEqual compares every byte without stopping at the first difference.
		if	(!MessageDigest.isEqual(mac, hmac))
			return -1;
		return 0;
	}
	/**
	 * DES keys use the generator's default size; every other algorithm is asked for 128 bits, for
	 * example 16 bytes for RC2.
	 */
	public byte[] GenerateKey(String alg)
	{
		try
		{
			KeyGenerator keygenerator=KeyGenerator
				.getInstance(alg,providerName);
			SecureRandom sr=new SecureRandom();
			if	( alg.equals(JCE_ALG_DES_GEN) )
				keygenerator.init(sr);
			else	keygenerator.init(128,sr);
			SecretKey symKey=keygenerator.generateKey();
			return symKey.getEncoded();
		}
		catch(Exception e)
		{	e.printStackTrace();return null; }
	}

	/**
	 * Reads the whole file into one array sized from its length, so files over Integer.MAX_VALUE
	 * bytes are not handled.
	 */
	public static byte[] readfile(String fileName)
		throws Exception
	{
		RandomAccessFile in=null;
		byte[] rd=null;
		try
		{
			in=new RandomAccessFile(fileName,"r");
			int len=(int)in.length();
			rd=new byte[len];
			int ret=0;
			int rlen=0;
			// Loops because read may return fewer bytes than asked; a 10-byte file read as 6 then
			// 4 ends with rlen 10 and len 0.
			do
			{
				if ( (ret=in.read(rd,rlen,len))<0 ) break;
				rlen+=ret; len-=ret;
			} while ( len!=0 );
			// An early end of file leaves len above zero and raises the incomplete-read error.
			if ( len>0 )
				throw new Exception(SecurityUtil.class.getName()+
					".readfile(S)B] read file no complete");
		}
		catch (Exception e1){ throw e1; }
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new Exception(SecurityUtil.class.getName()+
				".readfile(S)B] open or read file error!");
		}
		finally
		{
			if ( in!=null )
			{
				try { in.close(); }
				catch(IOException ee){ ee.printStackTrace(); }
			}
		}
		return rd;
	}
	public static void writefile(String filename,byte[] data)
		throws Exception
	{
		FileOutputStream out=null;
		try
		{
			out=new FileOutputStream(filename);
			out.write(data);
			out.close();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			throw new Exception(SecurityUtil.class.getName()+
				".writefile(S,B]) open or write file error!");
		}
		finally
		{
			if ( out!=null )
			{
				try { out.close(); }
				catch(IOException ee){ ee.printStackTrace(); }
			}
		}
	}
	public static X509Certificate byte2cert(byte[] encode)
		throws Exception
	{
		ByteArrayInputStream bi=new ByteArrayInputStream(encode);
		try
		{
			CertificateFactory cf=CertificateFactory.getInstance("X.509");
			return (X509Certificate)cf.generateCertificate(bi);
		}
		catch (CertificateException e)
		{
			e.printStackTrace();
			throw new Exception(SecurityUtil.class.getName()+
				".byte2cert(B]) get certificate error!");
		}
	}
	/**
	 * Returns null until a keystore has loaded, in which case the three getters below throw
	 * NullPointerException.
	 */
	public X509Certificate getCertificate(){return x509;}
	public String getDn(){return getCertificate().getSubjectDN().toString();}
	public Date getExpire(){return getCertificate().getNotAfter();}
	public String getSerialNumber(){return getCertificate().getSerialNumber().toString();}
	/**
	 * Loads a sample PFX and round-trips a short string through RSA public-key encryption and
	 * private-key decryption, printing the recovered text.
	 */
	public static void main(String argv[])throws Exception
	{
		SecurityUtil su=new SecurityUtil();
		byte dd[]="abcdeeed".getBytes();
		su.loadpfx("D:/workspace/pbus/src/com/tws/resources/test1.pfx","<pfx-password>");
		byte ee[]=su.RSAEncrypt(dd,JCE_ALG_RSAENC,su.getCertificate().getPublicKey());
		System.out.println("ee=");
		byte pp[]=su.RSADecrypt(ee,JCE_ALG_RSAENC);
		System.out.println("dd="+new String(pp));
	}
}
