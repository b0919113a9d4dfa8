/*
 * Drives FrontStdMessageCli end to end: a request gets trancode 10001 and body fields, is packed
 * to bytes, and those bytes are parsed by a fresh client built from a config file. Configs are
 * copies of the sample XML with text replaced to switch channel code, mustenc, mustsign and the
 * counterparty certificate. Loaded settings outlive single instances, so release() runs after each
 * test and also between configs inside a test. The length-prefixed field codec and the
 * command-line main are tested too.
 */
package draribex.msg.security;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FrontStdMessageCliTest
{
	/**
	 * The sample encrypts and signs, and is the text that config() rewrites.
	 */
	static final String SAMPLE = "conf/front.xml";
	/**
	 * A certificate that does not match the sample key pair, so signatures checked against it
	 * fail.
	 */
	static final String OTHER_CERT = "src/test/resources/other.cer";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void release()
	{
		FrontStdMessageCli.release();
	}

	/** 以样例配置为底，改通道号、mustenc、mustsign 和对方证书 */
	private String config(String chncode, int mustenc, int mustsign, String oppcert) throws Exception
	{
		// Plain text replacement: "<mustenc>1" with mustenc 0 becomes "<mustenc>0", and a string
		// missing from the sample is left unchanged.
		String xml = new String(Files.readAllBytes(Paths.get(SAMPLE)), "UTF-8")
			.replace("CH01", chncode)
			.replace("<mustenc>1", "<mustenc>" + mustenc)
			.replace("<mustsign>1", "<mustsign>" + mustsign)
			.replace("conf/front.cer", oppcert);
		File f = tmp.newFile();
		Files.write(f.toPath(), xml.getBytes("UTF-8"));
		return f.getPath();
	}

	/**
	 * Fields come as name/value pairs, so an odd count fails at fields[i+1].
	 */
	private static FrontStdMessageCli request(String path, String... fields) throws Exception
	{
		FrontStdMessageCli cli = new FrontStdMessageCli(path);
		cli.getHead().setTrancode("10001");
		for(int i = 0; i < fields.length; i += 2)
			cli.getBody().put(fields[i], fields[i+1]);
		return cli;
	}

	private static FrontStdMessageCli parse(String path, byte[] msg) throws Exception
	{
		FrontStdMessageCli cli = new FrontStdMessageCli(path);
		cli.parseMsg(msg);
		return cli;
	}

	private static HashMap<String,String> item(String no, String amt)
	{
		HashMap<String,String> m = new HashMap<String,String>();
		m.put("detailno", no);
		m.put("detailamt", amt);
		return m;
	}

	@Test
	public void plainMessageRoundTripsFieldsAndLoopItems() throws Exception
	{
		String cfg = config("CH02", 0, 0, "conf/front.cer");
		ArrayList<HashMap<String,String>> items = new ArrayList<HashMap<String,String>>();
		items.add(item("1", "10.00"));
		// A non-ASCII value inside a loop item checks that repeated items carry GBK text as well.
		items.add(item("2", "二十"));

		FrontStdMessageCli req = request(cfg, "acctno", "6222001", "name", "张三", "detailnum", "2", "memo", "end");
		// The items sit under the count field's name plus "_items", and detailnum "2" gives their
		// number.
		req.getBody().put("detailnum_items", items);
		FrontStdMessageCli rep = parse(cfg, req.packMsg());
		assertEquals("CH02", rep.getHead().getChannelCode());
		assertEquals('0', rep.getHead().getBodytype());
		// With signing off the flag is '1' and there is no #SIGN entry; the signed test gets '0'.
		assertEquals('1', rep.getHead().getSignflag());
		assertEquals("张三", rep.getBody().get("name"));
		// A field in the layout that was never set comes back as an empty string.
		assertEquals("", rep.getBody().get("amount"));
		assertEquals(items, rep.getBody().get("detailnum_items"));
		assertEquals("end", rep.getBody().get("memo"));
		assertFalse(rep.getBody().containsKey("#SIGN"));

		// An array of maps packs the same as the list.
		req.getBody().put("detailnum_items", new HashMap[] { items.get(0), items.get(1) });
		assertEquals(items, parse(cfg, req.packMsg()).getBody().get("detailnum_items"));
	}

	@Test
	public void unknownTrancodeGivesHeadAloneAndShortBodyThrows() throws Exception
	{
		String cfg = config("CH02", 0, 0, "conf/front.cer");
		FrontStdMessageCli req = request(cfg, "acctno", "1");
		req.getHead().setTrancode("99999");
		byte[] msg = req.packMsg();
		// 45 bytes is the head alone: an unknown trancode packs no body, and parsing gives an
		// empty body.
		assertEquals(45, msg.length);
		assertTrue(parse(cfg, msg).getBody().isEmpty());

		req.getHead().setTrancode("10001");
		msg = req.packMsg();
		// Dropping one byte leaves less data than the head's body length announces.
		byte[] cut = java.util.Arrays.copyOf(msg, msg.length - 1);
		Exception e = assertThrows(Exception.class, () -> parse(cfg, cut));
		assertTrue(e.getMessage().contains("body length over msg length"));
	}

	@Test
	public void signedMessageVerifiesAndRejectsChanges() throws Exception
	{
		String cfg = config("CH01", 0, 1, "conf/front.cer");
		FrontStdMessageCli req = request(cfg, "acctno", "6222001");
		byte[] msg = req.packMsg();
		assertEquals('0', req.getHead().getSignflag());
		// The value computed while packing is the one the parser exposes as #SIGN.
		assertEquals(req.getSignValue(), parse(cfg, msg).getBody().get("#SIGN"));

		// Flips a bit just past the 45-byte head and the first 4-byte length prefix, inside the
		// signed body, so verification fails.
		msg[45 + 4] ^= 1;
		Exception e = assertThrows(Exception.class, () -> parse(cfg, msg));
		assertTrue(e.getMessage().contains("sign error"));
	}

	@Test
	public void requestVerifiesWithOwnCertAndResponseWithOppcert() throws Exception
	{
		String other = config("CH01", 0, 1, OTHER_CERT);
		byte[] request = request(other, "acctno", "1").packMsg();
		// The request still verifies under a config with a foreign counterparty certificate, so
		// requests are checked with the config's own certificate.
		assertEquals("1", parse(other, request).getBody().get("acctno"));

		FrontStdMessageCli rep = request(other, "acctno", "2");
		// As a response, the message is checked against the counterparty certificate, which cannot
		// verify the sample key's signature.
		rep.getHead().setMsgtype(FrontStdMsgHead.MSG_TYPE_REP);
		byte[] response = rep.packMsg();
		Exception e = assertThrows(Exception.class, () -> parse(other, response));
		assertTrue(e.getMessage().contains("sign error"));

		// Reloading with front.cer as counterparty makes the same response bytes verify.
		FrontStdMessageCli.release();
		assertEquals("2", parse(config("CH01", 0, 1, "conf/front.cer"), response).getBody().get("acctno"));
	}

	@Test
	public void encryptedMessageRoundTripsWithSampleConfig() throws Exception
	{
		byte[] msg = request(SAMPLE, "acctno", "6222001", "name", "张三").packMsg();
		// ISO-8859-1 maps each byte to one char, so the search runs over raw bytes and finds no
		// plain account number.
		assertFalse(new String(msg, "ISO-8859-1").contains("6222001"));
		FrontStdMessageCli rep = parse(SAMPLE, msg);
		assertEquals('2', rep.getHead().getBodytype());
		assertEquals("6222001", rep.getBody().get("acctno"));
		assertEquals("张三", rep.getBody().get("name"));
		assertNotNull(rep.getBody().get("#SIGN"));
	}

	@Test
	public void configsRefusePlainOrUnsignedMessages() throws Exception
	{
		// Packed unsigned and unencrypted, then read under stricter configs.
		byte[] msg = request(config("CH01", 0, 0, "conf/front.cer"), "acctno", "1").packMsg();
		FrontStdMessageCli.release();
		String mustsign = config("CH01", 0, 1, "conf/front.cer");
		// The exception text names the setting that refused the message.
		assertTrue(assertThrows(Exception.class, () -> parse(mustsign, msg)).getMessage().contains("mustsign"));
		FrontStdMessageCli.release();
		String mustenc = config("CH01", 1, 0, "conf/front.cer");
		assertTrue(assertThrows(Exception.class, () -> parse(mustenc, msg)).getMessage().contains("mustenc"));
	}

	@Test
	public void fieldsCarryLengthPrefix() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] gbk = "中文".getBytes("GBK");
		// Each field is a length prefix and its bytes; null with length 0 writes an empty field.
		FrontStdMessageCli.addField(out, gbk, gbk.length);
		FrontStdMessageCli.addField(out, null, 0);
		FrontStdMessageCli.addField(out, new byte[] { 1, 2 }, 2);
		FrontStdMessageCli.addField(out, null, 0);
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals("中文", FrontStdMessageCli.getField(in));
		assertEquals("", FrontStdMessageCli.getField(in));
		assertArrayEquals(new byte[] { 1, 2 }, FrontStdMessageCli.getFieldBytes(in));
		assertArrayEquals(new byte[0], FrontStdMessageCli.getFieldBytes(in));

		// The big-endian prefix 0,0,0,3 announces 3 bytes but only 2 follow, so reading throws.
		ByteArrayInputStream over = new ByteArrayInputStream(new byte[] { 0, 0, 0, 3, 1, 2 });
		assertThrows(Exception.class, () -> FrontStdMessageCli.getFieldBytes(over));
	}

	@Test
	public void releaseReloadsHeadSettings() throws Exception
	{
		// Loads an encrypting, signing CH01 config whose settings must not leak into the next one.
		new FrontStdMessageCli(config("CH01", 1, 1, "conf/front.cer"));
		FrontStdMessageCli.release();
		byte[] msg = request(config("CH02", 0, 0, "conf/front.cer"), "acctno", "6222001").packMsg();
		FrontStdMsgHead head = new FrontStdMsgHead();
		// Parsing the head alone shows what was packed without depending on client settings.
		head.parseHead(msg, 0);
		assertEquals("CH02", head.getChannelCode());
		assertEquals('0', head.getBodytype());
		assertEquals('1', head.getSignflag());
		assertTrue(new String(msg, "ISO-8859-1").contains("6222001"));
	}

	@Test
	public void emptyCountFieldParsesAsNoItems() throws Exception
	{
		String cfg = config("CH02", 0, 0, "conf/front.cer");
		// detailnum is unset, so no items are read and the memo field after the loop still parses
		// as empty.
		FrontStdMessageCli rep = parse(cfg, request(cfg, "acctno", "6222001").packMsg());
		assertEquals("", rep.getBody().get("detailnum"));
		assertFalse(rep.getBody().containsKey("detailnum_items"));
		assertEquals("", rep.getBody().get("memo"));
	}

	@Test
	public void mainPrintsParsedSampleMessage() throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Output is captured as UTF-8, and restored in finally so a failure does not leave
		// System.out redirected.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try
		{
			// Arguments are config path, trancode, then name=value body fields.
			FrontStdMessageCli.main(new String[] { SAMPLE, "10001", "acctno=6222001", "name=Zhang" });
		}
		finally
		{
			System.setOut(old);
		}
		String out = buf.toString("UTF-8");
		assertTrue(out.contains("head.chncode=[CH01]"));
		assertTrue(out.contains("head.bodytype=[2]"));
		assertTrue(out.contains("head.signflag=[0]"));
		assertTrue(out.contains("acctno=6222001"));
		assertTrue(out.contains("name=Zhang"));
		assertTrue(out.contains("#SIGN="));
	}
}
