/*
 * Holds the header fields of one message and converts them to and from a fixed 45-byte layout,
 * with packHead writing fixed offsets that parseHead reads back. FrontStdMessageCli sets the body
 * type, sign flag and body length around these calls.
 */
package draribex.msg.security;

import java.nio.ByteBuffer;

/**
 * 前置系统标准消息头
 */
public class FrontStdMsgHead
{
	protected String version = "10";	//协议版本号
	protected byte msgtype = MSG_TYPE_REQ;	//消息类型 - 1:请求消息, 2:回应消息
	protected String trancode = "00000";	//交易码
	protected String errcode = "00000";	//错误码
	protected byte bodytype = BODY_TYPE_PLAIN;	//消息格式 - 0:消息体不加密,1:消息体加密(非对称交换秘钥),2:消息体加密(报文加密)
	protected String chncode = "";	//通道号
	/**
	 * Defaults to the current time in milliseconds as a decimal string, which fits within the
	 * 16-byte msgid slot.
	 */
	protected String msgid = String.valueOf(System.currentTimeMillis());	//流水号 - 前置系统唯一
	protected byte signflag = SIGN_FLAG_NO;		//签名校验标志 - 0:有签名，1:无签名
	protected byte[] area = new byte[6];	//保留域
	protected int bodylen = 0;	//包体长度
	
	/**
	 * msgtype holds the raw byte values 1 and 2, whereas the sign flag and body type hold the
	 * ASCII characters '0' to '2'.
	 */
	public static final byte MSG_TYPE_REQ = 1;//消息类型 - 1:请求消息
	public static final byte MSG_TYPE_REP = 2;//消息类型 - 2:回应消息
	public static final byte SIGN_FLAG_HAVE = '0';//签名校验标志 - 0:有签名 
	public static final byte SIGN_FLAG_NO = '1';//签名校验标志 - 1:无签名
	public static final byte BODY_TYPE_PLAIN = '0';//消息体不加密 
	public static final byte BODY_TYPE_EXCHGE = '1'; //消息体加密(非对称交换秘钥) 
	public static final byte BODY_TYPE_CIPHER = '2'; //消息体加密(报文加密)
	public int getHeadLength()
	{
		return 45;
	}

	/**
	 * Offsets are: version 0-1, msgtype 2, trancode 3-7, errcode 8-12, bodytype 13, chncode 14-17,
	 * msgid 18-33, signflag 34, reserved 35-40, body length 41-44. That gives 2+1+5+5+1+4+16+1+6+4
	 * = 45 bytes.
	 */
	public byte[] packHead() throws Exception
	{
		byte[] msg = new byte[getHeadLength()];
		System.arraycopy(version.getBytes(), 0, msg, 0, 2);
		msg[2] = msgtype;
		// trancode, chncode and msgid are fixed to their widths with space padding by
		// DataFormat.formatFixStrEx, while version and errcode are copied directly as 2 and 5
		// bytes.
		System.arraycopy(DataFormat.formatFixStrEx(trancode,'l',5,' ').getBytes(), 0, msg, 3, 5);
		System.arraycopy(errcode.getBytes(), 0, msg, 8, 5);
		msg[13] = bodytype;
		System.arraycopy(DataFormat.formatFixStrEx(chncode,'l',4,' ').getBytes(), 0, msg, 14, 4);
		System.arraycopy(DataFormat.formatFixStrEx(msgid,'l',16,' ').getBytes(), 0, msg, 18, 16);
		msg[34] = signflag;
		System.arraycopy(area, 0, msg, 35, 6);
		System.arraycopy(ByteBuffer.allocate(4).putInt(this.bodylen).array(), 0, msg, 41, 4);
		return msg;
	}

	/**
	 * 解析消息头
	 * 强制符合结构
	 * @param msg
	 * @param pos
	 * @throws Exception
	 */
	public void parseHead(byte[] msg, int pos) throws Exception
	{
		// Requires at least 45 bytes from pos; only msgid is trimmed, so padding in trancode and
		// chncode stays in the parsed strings.
		if(msg==null || msg.length-pos<this.getHeadLength())
			throw new Exception(this.getClass().getName()+".parseHead(B[,I) message length lack length of head!");
		version = new String(msg, pos, 2);
		pos = pos + 2;
		msgtype = msg[pos];
		pos = pos + 1;
		trancode = new String(msg, pos, 5);
		pos = pos + 5;
		errcode = new String(msg, pos, 5);
		pos = pos + 5;
		bodytype = msg[pos];
		pos = pos + 1;
		chncode = new String(msg,pos,4);
		pos = pos + 4;
		msgid = new String(msg,pos,16).trim();
		pos = pos + 16;
		signflag = msg[pos];
		pos = pos + 1;
		System.arraycopy(msg, pos, area, 0, 6);
		pos = pos + 6;
		// Read big-endian, matching the ByteBuffer order used by packHead.
		bodylen = ByteBuffer.wrap(msg,pos,4).getInt();
	}

	public byte getBodytype()
	{
		return bodytype;
	}
	
	public void setBodytype(byte bodytype)
	{
		this.bodytype = bodytype;
	}

	public String getChannelCode()
	{
		return chncode;
	}
	
	public void setChannelCode(String chncode)
	{
		this.chncode = chncode;
	}
	
	public String getErrcode()
	{
		return errcode;
	}
	
	public void setErrcode(String errcode)
	{
		this.errcode = errcode;
	}

	public String getMsgid()
	{
		return msgid;
	}

	public void setMsgid(String msgid)
	{
		this.msgid = msgid;
	}
	
	public byte getSignflag()
	{
		return signflag;
	}

	public void setSignflag(byte signflag)
	{
		this.signflag = signflag;
	}

	public byte getMsgtype()
	{
		return msgtype;
	}

	public void setMsgtype(byte msgtype)
	{
		this.msgtype = msgtype;
	}
	
	public String getTrancode()
	{
		return trancode;
	}

	public void setTrancode(String trancode)
	{
		this.trancode = trancode;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}
	
	public int getBodyLength()
	{
		return bodylen;
	}

	public void setBodyLength(int bodylen)
	{
		this.bodylen = bodylen;
	}

}
