/*
 * Encrypts and decrypts byte buffers with the TEA block cipher, run with 16 rounds and chained
 * from block to block, and frames the plaintext so its length can be recovered. encrypt builds its
 * blocks from one header byte whose low 3 bits hold a padding count, then that many random bytes,
 * SALT_LEN random salt bytes, the data and ZERO_LEN zero bytes, so the total is a multiple of 8;
 * encryptLen gives that size. decrypt reverses the chaining, reads the padding count from the
 * first block and copies out only the data bytes. Both require a 16-byte key and read and write
 * buffers at absolute indexes starting at 0.
 */
package com.tencent.qcloud.netcore.codec;

import com.tencent.qcloud.netcore.utils.QLog;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

public class Crypt {
    public static final int KEYLEN = 16;
    public static int SALT_LEN = 2;
    public static int ZERO_LEN = 7;
    private static final int ROUNDS = 16;
    private static final int LOG_ROUNDS = 4;
    /**
     * Mask applied after each addition so the long arithmetic stays within unsigned 32 bits.
     */
    private static final long BASE = 0xFFFFFFFFL;
    /**
     * TEA's round constant, added to sum once per round.
     */
    private static final long DELTA = 0x9e3779b9L;
    private static final String TAG = "#Crypt";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Writes encryptLen(inputDataLen) bytes to out from index 0 and returns that count, or -1 when
     * the key is not 16 bytes. out must already have that much room, because an indexed put does
     * not grow the buffer.
     */
    public synchronized static int encrypt(ByteBuffer inputData, int inputDataLen, byte[] key, ByteBuffer out) {
        if (key.length != KEYLEN)
            return -1;

        ByteBuffer keyBuffer = ByteBuffer.allocate(KEYLEN);
        for (int i = 0; i < KEYLEN; i++) {
            keyBuffer.put(i, key[i]);
        }

        // Padding makes 1 + filln + SALT_LEN + data + ZERO_LEN a multiple of 8. Example: 5 data
        // bytes give 15 % 8 = 7, so filln is 1 and the output is 16 bytes.
        int filln = (inputDataLen + 1 + SALT_LEN + ZERO_LEN) % 8;
        if (filln != 0)
            filln = 8 - filln;

        ByteBuffer plain = ByteBuffer.allocate(8);
        // The top 5 header bits are random and the low 3 bits carry filln, which decrypt reads
        // back with & 0x7.
        plain.put(0, (byte) ((RANDOM.nextInt(256) & 0x0f8) | filln));
        int i = 1;
        while (filln-- > 0) {
            plain.put(i++, (byte) RANDOM.nextInt(256));
        }

        ByteBuffer preCrypt = ByteBuffer.allocate(8);
        ByteBuffer prePlain = ByteBuffer.allocate(8);
        for (int j = 0; j < 8; j++) {
            preCrypt.put(j, (byte) 0);
            prePlain.put(j, (byte) 0);
        }
        ByteBuffer crypt = ByteBuffer.allocate(8);
        int pos = i;
        int outPos = 0;
        // Each loop fills plain one byte at a time and flushes every full block to out. The two
        // checks are separate so that a block already full on entry, as when filln is 7, is
        // flushed before the next byte is added.
        for (int j = 0; j < SALT_LEN; ) {
            if (pos < 8) {
                plain.put(pos++, (byte) RANDOM.nextInt(256));
                j++;
            }
            if (pos == 8) {
                encryptBlock(keyBuffer, plain, preCrypt, prePlain, crypt);
                for (int outIndex = 0; outIndex < 8; outIndex++) {
                    out.put(outPos++, crypt.get(outIndex));
                }
                pos = 0;
            }
        }
        int inPos = 0;
        while (inputDataLen > 0) {
            if (pos < 8) {
                plain.put(pos++, inputData.get(inPos++));
                inputDataLen--;
            }
            if (pos == 8) {
                encryptBlock(keyBuffer, plain, preCrypt, prePlain, crypt);
                for (int outIndex = 0; outIndex < 8; outIndex++) {
                    out.put(outPos++, crypt.get(outIndex));
                }
                pos = 0;
            }
        }
        // Because the total is a multiple of 8, the last zero byte fills the final block exactly,
        // so that block is flushed here and pos ends at 0.
        for (int j = 0; j < ZERO_LEN; ) {
            if (pos < 8) {
                plain.put(pos++, (byte) 0);
                j++;
            }
            if (pos == 8) {
                encryptBlock(keyBuffer, plain, preCrypt, prePlain, crypt);
                for (int outIndex = 0; outIndex < 8; outIndex++) {
                    out.put(outPos++, crypt.get(outIndex));
                }
                pos = 0;
            }
        }
        return outPos;
    }

    /**
     * Chains blocks: the input is XORed with the previous ciphertext before TEA, and the TEA
     * result is XORed with the previous pre-TEA block. Both state buffers start as zeros and are
     * updated here, so calls must follow block order.
     */
    private static void encryptBlock(ByteBuffer key, ByteBuffer in, ByteBuffer iv, ByteBuffer prePlain, ByteBuffer out) {
        ByteBuffer crypt = ByteBuffer.allocate(8);
        ByteBuffer plain = ByteBuffer.allocate(8);
        int j = 0;
        while (j < 8) {
            plain.put(j, (byte) (in.get(j) ^ iv.get(j)));
            j++;
        }
        teaEncryptECB(plain, key, crypt);

        j = 0;
        while (j < 8) {
            crypt.put(j, (byte) (crypt.get(j) ^ prePlain.get(j)));
            j++;
        }

        j = 0;
        while (j < 8) {
            prePlain.put(j, plain.get(j));
            iv.put(j, crypt.get(j));
            j++;
        }

        j = 0;
        while (j < 8) {
            out.put(j, crypt.get(j));
            j++;
        }
    }

    /**
     * One TEA encryption of an 8-byte block, read as two big-endian 32-bit words. Bits above 32
     * from shifts and sums never reach lower bits, so masking after each addition gives correct
     * unsigned results, and >> acts as a logical shift on the masked, non-negative values.
     */
    private static void teaEncryptECB(ByteBuffer in, ByteBuffer key, ByteBuffer out) {

        long y = (long) in.getInt(0) & BASE;
        long z = (long) in.getInt(4) & BASE;

        long[] k = new long[4];
        for (int j = 0; j < 4; j++) {
            k[j] = (long) key.getInt(j * 4) & BASE;
        }

        long sum = 0;
        for (int i = 0; i < ROUNDS; i++) {
            sum += DELTA;
            sum = sum & BASE;
            y += ((z << 4) + k[0]) ^ (z + sum) ^ ((z >> 5) + k[1]);
            y = y & BASE;
            z += ((y << 4) + k[2]) ^ (y + sum) ^ ((y >> 5) + k[3]);
            z = z & BASE;
        }
        out.putInt(0, (int) y);
        out.putInt(4, (int) z);

    }

    /**
     * Applies the same size rule as encrypt. Example: 8 data bytes give 8 + 1 + 2 + 7 = 18, so pad
     * is 6 and the total is 24.
     */
    public static int encryptLen(int inputbufferlen) {
        int pad = (inputbufferlen + 1 + SALT_LEN + ZERO_LEN) % 8;
        if (pad != 0)
            pad = 8 - pad;
        return inputbufferlen + 1 + SALT_LEN + ZERO_LEN + pad;
    }

    /**
     * Returns the number of data bytes written to out from index 0. It returns -1 for a wrong key
     * length, for input that is not a multiple of 8 or is under 16 bytes, or for a padding count
     * that would leave a negative length.
     */
    public synchronized static int decrypt(ByteBuffer inputData, int inputDataLen, byte[] key, ByteBuffer out) {
        if (key.length != KEYLEN)
            return -1;
        ByteBuffer keyBuffer = ByteBuffer.allocate(KEYLEN);
        for (int i = 0; i < KEYLEN; i++) {
            keyBuffer.put(i, key[i]);
        }

        if (inputDataLen % 8 != 0 || inputDataLen < KEYLEN) {
            QLog.e(TAG, "inputBufferLen is not correct, inputBufferLen = " + inputDataLen);
            return -1;
        }
        ByteBuffer iv_pre_crypt = ByteBuffer.allocate(8);
        ByteBuffer iv_pre_plain = ByteBuffer.allocate(8);
        ByteBuffer dest = ByteBuffer.allocate(8);
        for (int j = 0; j < 8; j++) {
            iv_pre_crypt.put(j, (byte) 0);
            iv_pre_plain.put(j, (byte) 0);
        }
        // The first block is decrypted alone to learn the padding count, which fixes where the
        // data starts.
        decryptBlock(keyBuffer, inputData, iv_pre_crypt, iv_pre_plain, dest);
        int padLen = dest.get(0) & 0x7;
        int outputBufferLen = inputDataLen - 1 - padLen - SALT_LEN - ZERO_LEN;

        if (outputBufferLen < 0) {
            QLog.e(TAG, "outputBufferLen is not correct, outputBufferLen = " + outputBufferLen);
            return -1;
        }

        // Data begins after the header, padding and salt, at an index from 3 to 10. Below 8, the
        // rest of the first block is data; otherwise blockStart skips into the second block.
        // Example: 16 input bytes with padLen 1 start at 4, copying 4 bytes here and 1 from the
        // last block.
        int contentStart = 1 + padLen + SALT_LEN;
        int outPos = 0;
        int blockStart;
        if (contentStart < 8) {
            int i = 0;
            while (i < 8 - contentStart) {
                out.put(outPos++, dest.get(contentStart + i));
                i++;
            }
            blockStart = 0;
        } else
            blockStart = contentStart - 8;

        ByteBuffer cryptBlock = ByteBuffer.allocate(8);
        int pos = 0;
        int i = 8;
        // The remaining input is decrypted 8 bytes at a time. Only the first of these blocks can
        // start at a non-zero blockStart, which is then reset to 0.
        while (i < inputDataLen) {
            if (pos < 8) {
                cryptBlock.put(pos++, inputData.get(i++));
            }
            if (pos == 8) {
                decryptBlock(keyBuffer, cryptBlock, iv_pre_crypt, iv_pre_plain, dest);
                int j = blockStart;
                blockStart = 0;
                // The last block (the one that ends the input, which may be the first after the
                // header block) only carries content before the zero padding.
                int blockEnd = (i == inputDataLen) ? 8 - ZERO_LEN : 8;
                while (j < blockEnd) {
                    out.put(outPos++, dest.get(j));
                    j++;
                }
                pos = 0;
            }
        }
        return outPos;
    }

    /**
     * Inverse of encryptBlock: undoes the XOR with the previous pre-TEA block, runs TEA
     * decryption, then XORs with the previous ciphertext. Both state buffers are then advanced for
     * the next block.
     */
    private static void decryptBlock(ByteBuffer key, ByteBuffer in, ByteBuffer iv_pre_crypt, ByteBuffer ivPrePlain, ByteBuffer out) {
        ByteBuffer crypt = ByteBuffer.allocate(8);
        ByteBuffer plain = ByteBuffer.allocate(8);
        for (int j = 0; j < 8; j++) {
            crypt.put(j, (byte) (in.get(j) ^ ivPrePlain.get(j)));
        }
        teaDecryptECB(crypt, key, plain);

        for (int j = 0; j < 8; j++) {
            out.put(j, (byte) (plain.get(j) ^ iv_pre_crypt.get(j)));
        }
        for (int j = 0; j < 8; j++) {
            ivPrePlain.put(j, plain.get(j));
            iv_pre_crypt.put(j, in.get(j));
        }
    }

    /**
     * Runs the TEA rounds backwards from the final sum, undoing z and then y in each round, the
     * reverse of the encryption order.
     */
    private static void teaDecryptECB(ByteBuffer in, ByteBuffer key, ByteBuffer out) {
        long y = (long) in.getInt(0) & BASE;
        long z = (long) in.getInt(4) & BASE;
        long[] k = new long[4];
        for (int j = 0; j < 4; j++) {
            k[j] = key.getInt(j * 4);
        }
        long a = k[0], b = k[1], c = k[2], d = k[3];
        // DELTA * ROUNDS, truncated to 32 bits
        long sum = 0xe3779b90L;
        for (int i = 0; i < ROUNDS; i++) {
            z -= ((y << 4) + c) ^ (y + sum) ^ ((y >> 5) + d);
            z = z & BASE;
            y -= ((z << 4) + a) ^ (z + sum) ^ ((z >> 5) + b);
            y = y & BASE;
            sum -= DELTA;
            sum &= BASE;
        }
        out.putInt(0, (int) y);
        out.putInt(4, (int) z);
    }
}
