/*
 * Checks the frame validator and two byte helpers, mostly by changing one part of an otherwise
 * valid frame per assertion.
 */
package com.telvitor.lande.oupai_no_login;

import static org.junit.Assert.*;

import com.telvitor.lande.oupai_no_login.utils.Conversion;

import org.junit.Test;

public class ConversionTest {

    /**
     * Narrows each int to a byte, so values above 0x7F such as 0xF0 need no casts.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void frameCheck() {
        // '$' 'L' 'D' '2' 0xF0 0x90: sum 0x266, checksum 0x66
        assertTrue(Conversion.check(bytes(0x24, 0x4c, 0x44, 0x32, 0xF0, 0x90, 0x66, 0x0D)));
        assertFalse(Conversion.check(bytes(0x24, 0x4c, 0x44, 0x32, 0xF0, 0x90, 0x65, 0x0D)));
        // With 'E' the sum becomes 0x267 and 0x67 matches it, so only the header makes this frame
        // fail.
        assertFalse(Conversion.check(bytes(0x24, 0x4c, 0x45, 0x32, 0xF0, 0x90, 0x67, 0x0D)));
        assertFalse(Conversion.check(bytes(0x24, 0x4c, 0x44, 0x32, 0xF0, 0x90, 0x66, 0x0A)));
        assertFalse(Conversion.check(bytes(0x24, 0x4c, 0x44, 0x0D)));
        assertFalse(Conversion.check(null));
    }

    @Test
    public void hexAndUnsigned16() {
        assertEquals("0dab00ff", Conversion.byteArrayToHex(bytes(0x0D, 0xAB, 0x00, 0xFF)));
        assertEquals(0xFF01, Conversion.buildUnit16((byte) 0xFF, (byte) 0x01));
    }
}
