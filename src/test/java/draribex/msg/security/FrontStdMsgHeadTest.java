/*
 * Checks that every head field survives packHead and parseHead and that a packed head is exactly
 * 45 bytes.
 */
package draribex.msg.security;

import static org.junit.Assert.*;

import org.junit.Test;

public class FrontStdMsgHeadTest
{
	@Test
	public void headFieldsSurvive45Bytes() throws Exception
	{
		FrontStdMsgHead h = new FrontStdMsgHead();
		h.setVersion("11");
		h.setMsgtype(FrontStdMsgHead.MSG_TYPE_REP);
		h.setTrancode("12345");
		h.setErrcode("E0001");
		h.setBodytype(FrontStdMsgHead.BODY_TYPE_EXCHGE);
		h.setChannelCode("AB12");
		h.setMsgid("M123");
		h.setSignflag(FrontStdMsgHead.SIGN_FLAG_HAVE);
		h.setBodyLength(77);
		byte[] b = h.packHead();
		assertEquals(45, b.length);

		FrontStdMsgHead p = new FrontStdMsgHead();
		p.parseHead(b, 0);
		assertEquals("11", p.getVersion());
		assertEquals(FrontStdMsgHead.MSG_TYPE_REP, p.getMsgtype());
		assertEquals("12345", p.getTrancode());
		assertEquals("E0001", p.getErrcode());
		assertEquals(FrontStdMsgHead.BODY_TYPE_EXCHGE, p.getBodytype());
		assertEquals("AB12", p.getChannelCode());
		assertEquals("M123", p.getMsgid());
		assertEquals(FrontStdMsgHead.SIGN_FLAG_HAVE, p.getSignflag());
		assertEquals(77, p.getBodyLength());

		// A 44-byte buffer is one byte short of a head, so parsing throws.
		assertThrows(Exception.class, () -> p.parseHead(new byte[44], 0));

		FrontStdMsgHead d = new FrontStdMsgHead();	//通道号未设置
		d.parseHead(d.packHead(), 0);
		// The unset four-character channel code comes back as four spaces.
		assertEquals("    ", d.getChannelCode());
	}
}
