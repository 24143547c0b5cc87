/*
 * Checks CharsetDetector.detect, which reads a file through a fresh nsDetector and returns a
 * charset name. The helper writes the bytes to a new temporary file for each call. Pure ASCII must
 * be reported as ASCII. For GBK-encoded Chinese, the test only requires that the first name in the
 * result, before any comma, decodes the bytes back to the original text.
 */
package com.obvovan.cys.photo.detail;

import static org.junit.Assert.assertEquals;

import app.charset.CharsetDetector;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.intl.chardet.nsDetector;

public class CharsetDetectorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String detect(byte[] content) throws Exception {
        File file = dir.newFile();
        Files.write(file.toPath(), content);
        return new CharsetDetector().detect(file, new nsDetector());
    }

    @Test
    public void asciiIsAsciiAndChineseTextGetsACharsetThatDecodesIt() throws Exception {
        assertEquals("ASCII", detect("plain notes, nothing more\n".getBytes("US-ASCII")));

        String text = "今天天气很好，我们一起去公园散步，然后在湖边吃午饭。晚上回家写日记。";
        String charset = detect(text.getBytes("GBK"));
        // The result may list several charsets separated by commas, so only the first entry is
        // used.
        assertEquals(text, new String(text.getBytes("GBK"), Charset.forName(charset.split(",")[0])));
    }

    @Test
    public void aFileIsAsciiOnlyWhenEveryChunkIs() throws Exception {
        String text = "今天天气很好，我们一起去公园散步，然后在湖边吃午饭。晚上回家写日记。";
        // 2048 ASCII bytes are placed on one side of the Chinese text, in both orders, so a file
        // whose leading part is pure ASCII must still not be reported as ASCII.
        String ascii = new String(new char[2048]).replace('\0', 'a');
        for (String content : new String[]{text + ascii, ascii + text}) {
            String charset = detect(content.getBytes("GBK"));
            assertEquals(content, new String(content.getBytes("GBK"), Charset.forName(charset.split(",")[0])));
        }
    }
}
