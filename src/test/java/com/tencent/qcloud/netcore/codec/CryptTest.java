/*
 * Checks that Crypt.encrypt writes exactly encryptLen(len) bytes, and that decrypt with the same
 * key restores the input and returns its length. The inputs are empty, short, around multiples of
 * 8, and long.
 */
package com.tencent.qcloud.netcore.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Random;

public class CryptTest {

    @Test
    public void shortAndLongInputsDecryptToWhatWasEncrypted() {
        byte[] key = "0123456789abcdef".getBytes();
        // The fixed seed makes every run encrypt the same bytes.
        Random random = new Random(7);
        for (int len : new int[] {0, 1, 5, 6, 7, 8, 15, 16, 17, 100, 5000}) {
            byte[] plain = new byte[len];
            random.nextBytes(plain);
            ByteBuffer encrypted = ByteBuffer.allocate(Crypt.encryptLen(len));
            assertEquals(Crypt.encryptLen(len), Crypt.encrypt(ByteBuffer.wrap(plain), len, key, encrypted));
            ByteBuffer out = ByteBuffer.allocate(encrypted.capacity());
            int n = Crypt.decrypt(encrypted, encrypted.capacity(), key, out);
            assertEquals("length of " + len + " bytes", len, n);
            assertArrayEquals(plain, Arrays.copyOf(out.array(), n));
        }
    }
}
