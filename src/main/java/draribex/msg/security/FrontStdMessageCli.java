/*
 * Builds and parses binary messages made of a fixed 45-byte FrontStdMsgHead and a body whose field
 * order comes from an XML configuration keyed by transaction code. packMsg writes each configured
 * field from the body map as a 4-byte big-endian length plus GBK bytes, can append an RSA
 * signature, and can then wrap the result in an RC2 key-exchange envelope. parseMsg undoes these
 * steps in reverse order and fills the body map. The configuration, the own PFX key pair and the
 * peer certificate key live in static fields shared by every instance; loadMsgField loads them
 * once and release clears them.
 */
package draribex.msg.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class FrontStdMessageCli
{
	public final static String MSG_CHARSET = "GBK";
	public static int TCPMSG_MAXLEN = 1024*1024*5;	
	
	
	protected FrontStdMsgHead head  	   	= new FrontStdMsgHead();
	/**
	 * Keys are configured field names; a count field's rows sit under its name plus "_items", and
	 * parseMsg adds "#SIGN" after a verified signature.
	 */
	protected HashMap<String,Object>  body = new HashMap<String, Object>();
	
	/**
	 * Base64 of the signature last produced by packMsg or verified by parseMsg.
	 */
	private String signval = "";
	/**
	 * Both flags start from the configuration in the constructor; packMsg uses them to force the
	 * header flags, and parseMsg uses them to reject incoming messages that lack encryption or a
	 * signature.
	 */
	private boolean mustenc = false;
	private boolean mustsign = false;
	private String xmlpath = "";
	
	public static final int PACKTYPE_SEQ = 1;
	public static final int PACKTYPE_COUNT = 2;
	public static final int PACKTYPE_LOOP = 3;
	
	/**
	 * 设置该TRAN是否必须加密
	 * @param mustenc
	 */
	public void setMustEncrypt(boolean mustenc)
	{
		this.mustenc = mustenc;
	}
	
	/**
	 * 设置该TRAN是否必须签名
	 * @param mustsign
	 */
	public void setMustSign(boolean mustsign)
	{
		this.mustsign = mustsign;
	}
	
	/**
	 * 获取报文体签名
	 * @return
	 */
	public String getSignValue()
	{
		return signval;
	}
	
	/**
	 * Loads the shared configuration on first use through getSelfInfo and seeds the head with the
	 * configured channel code, body type and sign flag; a configured mustenc of 1 means
	 * BODY_TYPE_CIPHER and mustsign of 1 means SIGN_FLAG_HAVE.
	 */
	public FrontStdMessageCli(String xmlpath) throws Exception
	{
		this.xmlpath = xmlpath;
		//load config
		mustenc = getSelfInfo().mustenc == FrontStdMsgHead.BODY_TYPE_CIPHER;
		mustsign = getSelfInfo().mustsign == FrontStdMsgHead.SIGN_FLAG_HAVE; 
		head.setChannelCode(this.getSelfInfo().channelcode);
		head.setBodytype(this.getSelfInfo().mustenc);
		head.setSignflag(this.getSelfInfo().mustsign);
		return;
	}
	
	public FrontStdMsgHead getHead()
	{
		return head;
	}
	
	public HashMap<String,Object> getBody()
	{
		return body;
	}
	
	public String getRefcode()
	{
		return (String)body.get("#SN");
	}
		
	/**
	 * 清空所有包体字段
	 */
	public void clearBody()
	{
		body.clear();
	}
	
	/**
	 * 将结构体打包成字符串
	 * @return
	 * @throws Exception
	 */
	public byte[] packMsg() throws Exception
	{
		// An unknown transaction code yields a head-only message with body length 0, skipping
		// signing and encryption.
		MsgTran tran = getMsgField(this.getHead().getTrancode());
		if(tran == null)
		{
			this.getHead().setBodyLength(0);
			return this.getHead().packHead();
		}

		//如果配置了mustenc，将bodytype设置为2--
		if(mustenc)this.getHead().setBodytype(FrontStdMsgHead.BODY_TYPE_CIPHER);
		//如果配置了mustsign，将signflag设置为0--
		if(mustsign) this.getHead().setSignflag(FrontStdMsgHead.SIGN_FLAG_HAVE);
		
		//组包
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String colname = null;
		String sval = null;
		byte[] bt = null;
		// Fields are written strictly in configured order, because the receiver reads them back by
		// position with no names on the wire.
		for(int i = 0; i<tran.fields.length; i++)
		{
			int packtype = tran.fields[i].pkgtype;
			if(packtype != PACKTYPE_LOOP)
			{
				colname = tran.fields[i].labname;
				// A missing or null value still writes a zero-length field, so the receiver stays
				// aligned with the field order.
				sval = body.get(colname)!=null ? body.get(colname).toString(): null;
				if(sval != null)
				{
					try
					{
						bt = sval.getBytes(MSG_CHARSET);
					}
					catch (UnsupportedEncodingException e)
					{
						e.printStackTrace();
						bt = sval.getBytes();
					}
					addField(out, bt, bt.length);
				}
				else
					addField(out, null, 0);
				
				//在此如果是数据包，要将该次循环的内容整个写入
				if(packtype == PACKTYPE_COUNT)
				{
					// The count field's own value decides how many rows follow; null or empty
					// counts as 0, and non-numeric text makes Integer.parseInt throw.
					int count = sval==null || sval.length()==0 ? 0 : Integer.parseInt(sval);
					if(count > 0)
					{
						//循环字段紧跟在计数字段之后
						int start_pos = i + 1;
						int end_pos = tran.fields.length;
						
						//获取map或arr
						Object itemarr = body.get(colname+"_items");
						HashMap[] items = null;
						@SuppressWarnings("rawtypes")
						ArrayList itemlist = null;
						int arrtype = 0;
						if(itemarr instanceof ArrayList)
						{
							itemlist = (ArrayList)itemarr;
							arrtype = 1;
						}
						else
						{
							items = (HashMap[])itemarr;
							arrtype = 2;
						}
						
						@SuppressWarnings("rawtypes")
						HashMap item = null;
						for(int cc = 0; cc<count;cc++)
						{
							// end_pos starts at the list end and shrinks to the first non-LOOP
							// field met on the first row, so later rows stop there.
							for(int ipos=start_pos; ipos<end_pos; ipos++)
							{
								if(tran.fields[ipos].pkgtype != PACKTYPE_LOOP)
								{
									end_pos = ipos;
									break;
								}
								if(arrtype == 1)item = (HashMap)itemlist.get(cc);
								else item = items[cc];
								colname = tran.fields[ipos].labname;
								
								sval = item.get(colname)!=null ? item.get(colname).toString() : null;
								if(sval != null)
								{
									try
									{
										bt = sval.getBytes(MSG_CHARSET);
									}
									catch (UnsupportedEncodingException e)
									{
										e.printStackTrace();
										bt = sval.getBytes();
									}
									addField(out, bt, bt.length);
								}
								else
									addField(out, null, 0);
							}
						}
						// Moves the outer index to just before the first field after the LOOP run.
						// With fields A, N(count), X, Y(loop), B and N=2, the output order is A,
						// N, X0, Y0, X1, Y1, B.
						i = end_pos - 1;
					}
				}
			}
		}
		
		//如果配置了mustsign，获取签名--------
		byte[] bd = out.toByteArray();
		if(this.getHead().getSignflag() == FrontStdMsgHead.SIGN_FLAG_HAVE)
		{			
			byte[] sign = getSecUtil(xmlpath).Sign(bd, "SHA1WithRSA");
			signval = DataFormat.B64Encode(sign);
			addField(out, sign, sign.length);//加入签名
		}
		
		//如果配置了mustenc，进行加密--------
		if(this.getHead().getBodytype() == FrontStdMsgHead.BODY_TYPE_CIPHER)
		{
			// Signing happens before encryption, so the signature travels inside the RC2
			// ciphertext; the encrypted body becomes two length-prefixed fields, the RSA-wrapped
			// RC2 key followed by the encrypted data.
			byte[] sk = getSecUtil(xmlpath).GenerateKey("RC2");//生成对称密钥
			byte[] ed = getSecUtil(xmlpath).Encrypt(out.toByteArray(), "RC2/CBC/PKCS5Padding", sk);//用对称密钥加密报文
			byte[] ek = getSecUtil(xmlpath).RSAEncrypt(sk, "RSA/ECB/PKCS1Padding", getPublicKey('e') );//用公钥加密对称秘钥
			out.reset();//清除原始明文
			addField(out, ek, ek.length);//增加加密后的秘钥
			addField(out, ed, ed.length);//增加加密后的报文
		}
		
		// The body length is taken after any signing and encryption, so the header describes the
		// bytes actually sent; the head is packed only after this is set.
		this.getHead().setBodyLength(out.size());
		byte[] msg = new byte[head.getHeadLength()+head.getBodyLength()];
		System.arraycopy(head.packHead(), 0, msg, 0, head.getHeadLength());
		System.arraycopy(out.toByteArray(), 0, msg, head.getHeadLength(), head.getBodyLength());
		return msg;
	}
	
	/**
	 * 解析tcp/ip报文
	 * @param msg tcp/ip message 
	 * @throws Exception
	 */
	public void parseMsg(byte[] msg) throws Exception
	{
		// The 45-byte head is read first, and its body length must fit within msg; bytes beyond
		// head plus body are ignored.
		head.parseHead(msg, 0);
		if(head.getHeadLength()+head.getBodyLength()>msg.length)
			throw new Exception(getClass().getName()+".parseMsg(B]) body length over msg length!");		
		
		//如果长度为0，不再解析
		if(this.getHead().getBodyLength() == 0)
			return;
		
		//首先校验，是否符合要求
		if(mustenc && getHead().getBodytype()!=FrontStdMsgHead.BODY_TYPE_CIPHER)
			throw new Exception(getClass().getName()+"mustenc check fail!");		
		// These checks only run for non-empty bodies, since a zero body length has already
		// returned.
		if(mustsign && getHead().getSignflag()!=FrontStdMsgHead.SIGN_FLAG_HAVE)
			throw new Exception(getClass().getName()+"mustsign check fail!");

		
		//解密报文体------
		byte[] bd = null;
		byte[] sign = null;
		byte[] data = null;
		ByteArrayInputStream bin = null; 
		if(getHead().getBodytype() == FrontStdMsgHead.BODY_TYPE_CIPHER)
		{
			// Reads back the two fields packMsg wrote, the wrapped RC2 key and then the
			// ciphertext, and unwraps the key through SecurityUtil before decrypting.
			bin = new ByteArrayInputStream(msg,head.getHeadLength(),head.getBodyLength());
			byte[] ek = getFieldBytes(bin);
			byte[] ed = getFieldBytes(bin);
			byte[] sk = getSecUtil(xmlpath).RSADecrypt(ek, "RSA/ECB/PKCS1Padding");				
			if(sk == null)
				throw new Exception(getClass().getName()+".parseMsg(B]) ecrypt error!");
			bd = getSecUtil(xmlpath).Decrypt(ed, "RC2/CBC/PKCS5Padding", sk);
		}
		else
		{
			bd = new byte[head.getBodyLength()];
			System.arraycopy(msg, head.getHeadLength(), bd, 0, head.getBodyLength());
		}
		
		//签名
		if(getHead().getSignflag() == FrontStdMsgHead.SIGN_FLAG_HAVE)
		{
			// For a request head, getPublicKey returns the own certificate's key; otherwise it
			// returns the peer certificate's key.
			PublicKey pk = getPublicKey('s');
			// For example, a 2048-bit modulus gives (2048+7)/8 = 256, so the last 260 bytes (the
			// 4-byte prefix plus the signature) are split off, and the rest is the signed data.
			int slen = (((RSAKey)pk).getModulus().bitLength()+7)/8;//签名长度等于公钥模长
			sign = new byte[slen];
			data = new byte[bd.length - 4 - slen];//格式为{数据字段...+长度[sign]}
			System.arraycopy(bd, 0, data, 0, bd.length-4-slen);
			System.arraycopy(bd, bd.length-slen, sign, 0, slen);
			boolean v = getSecUtil(xmlpath).Verify(data,sign,"SHA1WithRSA", pk);
			if(!v)
				throw new Exception(getClass().getName()+".parseMsg(B) sign error!");
			signval = DataFormat.B64Encode(sign);	
			body.put("#SIGN", signval);
		}
		else
		{
			data = bd;
		}		
				
		// Fields are read in the order packMsg wrote them; for an unknown transaction code the
		// body keeps only "#SIGN", if it was set.
		bin = new ByteArrayInputStream(data);
		MsgTran tran = getMsgField(getHead().getTrancode());
		if(tran == null)
			return;
	
		String colname = "";
		String sval = "";
		for(int i=0;i<tran.fields.length;i++)
		{
			int packtype = tran.fields[i].pkgtype;
			if(packtype != PACKTYPE_LOOP)
			{
				colname = tran.fields[i].labname;
				// getField returns null once fewer than 4 bytes remain, so a short body stores
				// null values instead of failing.
				sval = getField(bin);
				body.put(colname, sval);
				if(packtype == PACKTYPE_COUNT)
				{
					int count = sval==null || sval.length()==0 ? 0 : Integer.parseInt(sval);
					if(count > 0)
					{
						int start_pos = i + 1;
						int end_pos = tran.fields.length;
						
						//获取map或arr
						@SuppressWarnings({ "rawtypes", "unchecked" })
						ArrayList<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();
						// The rows go under the same key and in the same ArrayList-of-HashMap
						// shape that packMsg accepts, so a parsed message can be repacked.
						body.put(colname+"_items", items);
						HashMap<String,String> item = null;
						for(int cc = 0; cc<count;cc++)
						{
							item = new HashMap<String,String>();
							items.add(item);
							for(int ipos=start_pos; ipos<end_pos; ipos++)
							{
								if(tran.fields[ipos].pkgtype != PACKTYPE_LOOP)
								{
									end_pos = ipos;
									break;
								}
								colname = tran.fields[ipos].labname;
								sval = getField(bin);
								item.put(colname, sval);
							}
						}
						// Same index jump as in packMsg, so the outer loop resumes at the first
						// field after the LOOP run.
						i = end_pos - 1;
					}
				}
			}
		}
		return;
	}
	
	/*
	 * 私有结构，存放系统信息
	 */
	private static class SelfInfo
	{
		public String channelcode = "";	//通道号
		public byte mustenc = 0;	//报文体格式：'2' 加密，'0' 不加密
		public byte mustsign = 0;	//签名标志：'0' 签名，'1' 不签名
	}
	
	
	/*
	 * 交易内字段配置信息，放入static变量
	 */
	private static class MsgTran
	{
		public String code = "";
		public MsgTranField[] fields = null;
		
		/**
		 * pkgtype takes the PACKTYPE_* values, and labname is the key used in the body and row
		 * maps.
		 */
		public class MsgTranField
		{
			public int pkgtype = 0;
			public int must = 0;
			public String labname = null;
		}
	}
	
	/**
	 * Shared by all instances and filled together by loadMsgField; release sets them back to null
	 * so that the next access reloads the configuration.
	 */
	private static SecurityUtil certutil = null;
	private static PublicKey srvpubkey = null;
	private static HashMap<String,MsgTran> msg_fld_mp = null;//hashmap的key[trancode]value[msgtran]
	private static SelfInfo selfinfo = null;
	
	
	/**
	 * Loads the configuration from path only while the cache is null; once it is loaded, the path
	 * argument is not read.
	 */
	public static SecurityUtil getSecUtil(String path) throws Exception
	{
		if(certutil != null) return certutil;
		loadMsgField(path);
		return certutil;
	}
	
	/**
	 * Usage 's' on a request head returns the own certificate's key; every other case returns the
	 * cached peer key from the oppcert entry.
	 */
	public PublicKey getPublicKey(int usage) throws Exception
	{
		//请求报文验签时使用自身证书公钥
		if(usage=='s' && this.getHead().getMsgtype()==FrontStdMsgHead.MSG_TYPE_REQ)	
			return getSecUtil(xmlpath).getCertificate().getPublicKey();

		if(srvpubkey != null) return srvpubkey;
		loadMsgField(xmlpath);
		return srvpubkey;
	}
	
	/**
	 * 获取自身配置信息
	 * @return
	 * @throws Exception
	 */
	private SelfInfo getSelfInfo() throws Exception
	{
		if(selfinfo != null) return selfinfo;
		loadMsgField(xmlpath);
		return selfinfo;
	}
	
	/**
	 * The first call loads from this instance's xmlpath; after that the shared map answers for
	 * every instance, returning null for unknown codes.
	 */
	private MsgTran getMsgField(String tran_code) throws Exception
	{
		//如果存在，直接返回
		if(msg_fld_mp != null) 
			return msg_fld_mp.get(tran_code);
			
		return loadMsgField(xmlpath).get(tran_code);
	}
	
	/**
	 * Synchronized on the class like loadMsgField, so clearing cannot interleave with a load.
	 */
	public static synchronized void release()
	{
		msg_fld_mp = null;
		certutil = null;
		srvpubkey = null;
		selfinfo = null;
	}
	
	/**
	 * 加载报文配置xml文件
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected synchronized static HashMap<String, MsgTran> loadMsgField(String path) throws Exception
	{
		// The check is repeated under the class lock, so concurrent first callers parse the file
		// only once.
		if(msg_fld_mp != null)
			return msg_fld_mp;
		
		String spath = null;
		HashMap<String, MsgTran> fldmp = new HashMap<String, MsgTran>();
		SAXReader sr = new SAXReader();
        sr.setEncoding("UTF-8");
        // External general and parameter entities are turned off, so the parser does not pull
        // entity content from outside the file.
        sr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = null;
        try
        {
        	spath = path;
        	System.out.println(FrontStdMessageCli.class.getName()+".loadMsgField() xml="+spath);            
        	doc = sr.read(new File(spath));    
        }
        catch(DocumentException e)
        {
            throw e;
        }
        
        //读私钥配置
        Element cert = doc.getRootElement().element("front").element("cert");
        if(cert != null)
        {
        	spath = cert.elementTextTrim("path");
        	if(spath != null && spath.length() > 0)
        	{
        		SecurityUtil s = new SecurityUtil();
        		s.loadpfx(spath, cert.elementTextTrim("password"));
        		certutil = s;
        	}
        }
        
        //读取对应公钥
        Element oppcert = doc.getRootElement().element("front").element("oppcert");
        if(oppcert != null)
        {
        	spath = oppcert.elementTextTrim("path");
        	if(spath != null && spath.length() > 0)
        	{
    			X509Certificate oppx509 = SecurityUtil.byte2cert(SecurityUtil.readfile(spath));
    			srvpubkey = oppx509.getPublicKey();
        	}
        }
        
	    //读基本配置
        SelfInfo sfi = new SelfInfo();
        Element msghead = doc.getRootElement().element("msghead");
        sfi.channelcode = msghead.elementTextTrim("channelcode");
        // A value of 1 turns the option on, any other number turns it off, and non-numeric text
        // throws NumberFormatException.
        sfi.mustenc = Integer.parseInt(msghead.elementTextTrim("mustenc"))==1 ? FrontStdMsgHead.BODY_TYPE_CIPHER : FrontStdMsgHead.BODY_TYPE_PLAIN;
        sfi.mustsign = Integer.parseInt(msghead.elementTextTrim("mustsign"))==1 ? FrontStdMsgHead.SIGN_FLAG_HAVE : FrontStdMsgHead.SIGN_FLAG_NO;
        selfinfo = sfi;
        
        //读报文配置
        Element e_tran = null;
        // Each tran element gives a trancode and field elements whose file order is the wire
        // order; a repeated trancode replaces the earlier entry.
        List<Element> trans = doc.getRootElement().elements("tran");
        for(int i=0;i<trans.size();i++)
        {
        	MsgTran tran = new MsgTran();
            e_tran = trans.get(i);
            tran.code = e_tran.elementTextTrim("trancode");
            
            List<Element> fields = e_tran.elements("field");
            tran.fields = new MsgTran.MsgTranField[fields.size()];
            MsgTran.MsgTranField fld = null;
            for(int j=0; j<fields.size(); j++)
        	{
            	Element e_fld = fields.get(j);
            	fld = tran.new MsgTranField();
            	tran.fields[j] = fld;
            	fld.pkgtype = Integer.parseInt(e_fld.elementTextTrim("packtype"));
            	fld.must = Integer.parseInt(e_fld.elementTextTrim("destrict"));
            	fld.labname = e_fld.elementTextTrim("msgname");
        	}
            
            fldmp.put(tran.code, tran);
		}	
        
        // Assigned after the other caches, making it the marker that later calls test to skip
        // reloading.
        msg_fld_mp = fldmp;
        return fldmp;
	}
	
	/**
	 * Writes len as a 4-byte big-endian prefix, then the first len bytes of data; for example "AB"
	 * becomes 00 00 00 02 41 42, and a null value with len 0 becomes four zero bytes.
	 */
	static public void addField(ByteArrayOutputStream buf, byte[] data, int len)
	{
		ByteBuffer bb = ByteBuffer.allocate(4);
		bb.putInt(0, len);//设置0-3 的位置 为len的长度
		buf.write(bb.array(),0,4);//写入0-3的长度
		if(len > 0)
			buf.write(data, 0, len);//写入字节流    data数组, 0   偏移量:从第{0}个字节开始写,len:写入的长度{从第0个字节开始的len个字节的内容}
	}

	/**
	 * 读取一个带4字节长度前缀的字段，返回原始字节
	 * @param buf
	 * @return
	 * @throws Exception
	 */
	static public byte[] getFieldBytes(ByteArrayInputStream buf) throws Exception
	{
		// Mirror of addField: returns null when fewer than 4 bytes remain, an empty array for a
		// zero or negative length, and throws when the length exceeds the remaining bytes.
		if(buf == null || buf.available() < 4)
			return null;
		
		byte[] bt = new byte[4];
		
		buf.read(bt, 0, 4);
		int len = ByteBuffer.wrap(bt,0,4).getInt();
		if(len>buf.available())
			throw new Exception(FrontStdMessageCli.class.getName()+".getField(I) message field length error!");
		else if(len<=0)
			return new byte[0];
		else
		{
			bt = new byte[len];
			buf.read(bt, 0, len);
			return bt;
		}
	}	
	
	/**
	 * 读取一个带4字节长度前缀的字段，按GBK解码为字符串
	 * @param buf
	 * @return
	 * @throws Exception
	 */
	static public String getField(ByteArrayInputStream buf) throws Exception
	{
		// Same framing rules as getFieldBytes, but decodes with MSG_CHARSET and returns "" for a
		// zero or negative length.
		if(buf == null || buf.available() < 4)
			return null;
		
		byte[] bt = new byte[4];
		
		buf.read(bt, 0, 4);
		int len = ByteBuffer.wrap(bt,0,4).getInt();
		if(len>buf.available())
			throw new Exception(FrontStdMessageCli.class.getName()+".getField(I) message field length error!");
		else if(len<=0)
			return "";
		else
		{
			bt = new byte[len];
			buf.read(bt, 0, len);
			try
			{
				return new String(bt, MSG_CHARSET);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				return new String(bt);
			}
		}
	}
	
	public void print(PrintStream out)
	{
		out.println("head.version=["+getHead().getVersion()+"]");
		out.println("head.msgtype=["+(char)getHead().getMsgtype()+"]");
		out.println("head.trancode=["+getHead().getTrancode()+"]");
		out.println("head.errcode=["+getHead().getErrcode()+"]");
		out.println("head.bodytype=["+(char)getHead().getBodytype()+"]");
		out.println("head.chncode=["+getHead().getChannelCode()+"]");
		out.println("head.msgid=["+getHead().getMsgid()+"]");
		out.println("head.signflag=["+(char)getHead().getSignflag()+"]");
		out.println("head.bodylen=["+getHead().getBodyLength()+"]");
	}
	
	/**
	 * 示例：argv[0] 配置文件，argv[1] 交易码，其余为 name=value 报文体字段；组请求报文后再解析
	 */
	public static void main(String[] argv) throws Exception
	{
		// Packs a request from name=value arguments and parses it back with the same
		// configuration; an argument without '=' makes substring throw.
		FrontStdMessageCli req = new FrontStdMessageCli(argv[0]);
		req.getHead().setTrancode(argv[1]);
		for(int i=2; i<argv.length; i++)
		{
			int pos = argv[i].indexOf('=');
			req.getBody().put(argv[i].substring(0, pos), argv[i].substring(pos+1));
		}
		byte[] msg = req.packMsg();
		DataFormat.printstream(msg);
		
		FrontStdMessageCli rep = new FrontStdMessageCli(argv[0]);
		rep.parseMsg(msg);
		rep.print(System.out);
		System.out.println("body="+rep.getBody());
	}
	
}
