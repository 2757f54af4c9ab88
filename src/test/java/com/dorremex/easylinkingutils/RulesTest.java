/*
 * Runs plain JUnit checks, with no Android runtime, on the string, time, size, JSON and
 * frame-header helpers; each assertion pins down one edge case.
 */
package com.dorremex.easylinkingutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorremex.easylinkingutils.utils.FileUtils;
import com.dorremex.easylinkingutils.utils.StringUtil;
import com.dorremex.easylinkingutils.utils.TimeUtils;
import com.dorremex.easysourcesdk.model.base.BaseObjectBean;
import com.dorremex.easysourcesdk.util.Json2Type;
import com.dorremex.imagecompressor.bean.ImgCompressPath;
import com.evrivex.nbmessage.socket.CommandSign;
import com.evrivex.nbmessage.socket.MessageHeader;

import org.junit.Test;

import java.util.Arrays;

/** The small rules the app rests on: empty text, mention search, refresh age, sizes, frame headers. */
public class RulesTest {

    @Test
    public void textRules() {
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        // The literal text "null" counts as empty, but "0" does not.
        assertTrue(StringUtil.isEmpty("null"));
        assertFalse(StringUtil.isEmpty("0"));
        assertEquals("d", StringUtil.removeEmpty("null", "d"));
        // The result is a flat list of start, end pairs: "@a" sits at 0 to 2, and again at 6 to 8,
        // in "@a hi @a".
        assertEquals(Arrays.asList(0, 2, 6, 8), StringUtil.searchTextFromString("@a", "@a hi @a"));
    }

    @Test
    public void userInfoRefreshAndSizes() {
        // A time of now is not due for refresh, one two days old is due, and text that is not a
        // number is treated as due.
        assertFalse(TimeUtils.checkTimeForUpdateUserInfo(String.valueOf(System.currentTimeMillis())));
        assertTrue(TimeUtils.checkTimeForUpdateUserInfo(String.valueOf(System.currentTimeMillis() - 2 * 86400000L)));
        assertTrue(TimeUtils.checkTimeForUpdateUserInfo("not a time"));
        // The DEFAULT_SDF8 pattern produces no slash and no colon.
        assertFalse(TimeUtils.milliseconds2String(0, TimeUtils.DEFAULT_SDF8).matches(".*[/:].*"));
        assertEquals("0B", FileUtils.FormetFileSize(0));
        // 1536 / 1024 = 1.5, printed with two decimals and a KB unit; zero prints as 0B.
        assertEquals("1.50KB", FileUtils.FormetFileSize(1536));
    }

    @Test
    public void repliesParseIntoTheGivenModel() {
        // The class argument types data, so getData returns an ImgCompressPath.
        BaseObjectBean<ImgCompressPath> reply = Json2Type.toObject("{\"status\":10001,\"data\":{\"imgUrl\":\"images/a.png\"}}", ImgCompressPath.class);
        assertEquals("images/a.png", reply.getData().getImgUrl());
    }

    @Test
    public void frameHeadersRoundTrip() {
        MessageHeader sent = new MessageHeader(8718, CommandSign.MESSAGE2C, 7, 4096);
        MessageHeader read = new MessageHeader(sent.encode());
        assertEquals(CommandSign.MESSAGE2C, read.getCommand());
        assertEquals(7, read.getId());
        assertTrue(read.isValid());
        // 8718 is 0x220E, so the first four encoded bytes hold that number in big-endian order.
        assertArrayEquals(new byte[]{0, 0, 0x22, 0x0e}, Arrays.copyOf(sent.encode(), 4));
        // A LOGIN header with zeros fails validation after decoding.
        assertFalse(new MessageHeader(new MessageHeader(8718, CommandSign.LOGIN, 0, 0).encode()).isValid());
        // With the last argument at 4096 the header was valid; at 4097 it is not.
        assertFalse(new MessageHeader(8718, CommandSign.MESSAGE2C, 0, 4097).isValid());
    }
}
