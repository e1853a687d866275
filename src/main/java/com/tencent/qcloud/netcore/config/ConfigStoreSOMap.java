/*
 * Holds configuration entries in a HashMap and converts them to and from a length-prefixed byte
 * layout: an int entry count, then for each entry an int key length, the key bytes, an int value
 * length and the value bytes. Ints are big-endian, as ByteBuffer uses by default. serialize sizes
 * its buffer with serializeLength before filling it, and deserializeAndPut walks the same layout
 * by absolute offsets. Strings are encoded and decoded with the platform default charset.
 */
package com.tencent.qcloud.netcore.config;

import android.util.Log;

import com.tencent.qcloud.netcore.codec.CodecUtils;
import com.tencent.qcloud.netcore.utils.QLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ConfigStore配置文件对应的数据结构
 */

public class ConfigStoreSOMap {
    private static String TAG = "#ConfigStoreSOMap";

    public ConfigStoreSOMap() {
        map = new HashMap<>();
    }

    private HashMap<String, String> map;

    /**
     * Returns the live map, not a copy; ConfigStoreImpl iterates its key set to match prefixes.
     */
    public HashMap<String, String> getMap() {
        return map;
    }

    public void clear() {
        map.clear();
    }

    public String get(String key) {
        return map.get(key);
    }

    /**
     * Static, so one lock is shared by every instance; only put and serialize take it.
     */
    static private Object mapLock = new Object();

    public void put(String key, String value) {
        synchronized (mapLock) {
            map.put(key, value);
        }
    }

    public void remove(String key) {
        map.remove(key);
    }

    /**
     * Replaces the contents with the entries parsed from the buffer, using absolute reads so the
     * buffer's position does not matter. A negative or too-large length stops parsing and keeps
     * the entries read so far. Other failures, such as reading past the limit, are logged.
     */
    public void deserializeAndPut(ByteBuffer buffer) {
        map.clear();
        int length = buffer.limit();
        try {
            int offset = 0;
            int mapSize = buffer.getInt(offset);
            offset += 4;
            for (int i = 0; i < mapSize; i++) {
                int keyLen = buffer.getInt(offset);
                // The length is checked against the buffer limit before that many bytes are
                // copied.
                if (keyLen < 0 || offset + keyLen > length) {
                    return;
                }
                offset += 4;
                byte[] keyData = new byte[keyLen];
                CodecUtils.getBytesFromByteBuffer(buffer, offset, keyData, keyLen);
                offset += keyLen;
                String key = new String(keyData);

                int dataLen = buffer.getInt(offset);
                if (dataLen < 0 || offset + dataLen > length) {
                    return;
                }
                offset += 4;
                byte[] data = new byte[dataLen];
                CodecUtils.getBytesFromByteBuffer(buffer, offset, data, dataLen);
                offset += dataLen;
                String value = new String(data);

                map.put(key, value);
            }
        } catch (Throwable e) {
            QLog.e(TAG, "deserialize config failed, " + Log.getStackTraceString(e));
        }
    }

    /**
     * Example: a single entry "a" -> "bc" gives 4 + (4 + 1) + (4 + 2) = 15 bytes.
     */
    public ByteBuffer serialize() {
        synchronized (mapLock) {
            int size = serializeLength();
            ByteBuffer dataBuffer = ByteBuffer.allocate(size);
            dataBuffer.putInt(map.size());
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                dataBuffer.putInt(entry.getKey().getBytes().length);
                dataBuffer.put(entry.getKey().getBytes());
                dataBuffer.putInt(entry.getValue().getBytes().length);
                dataBuffer.put(entry.getValue().getBytes());
            }
            ((Buffer) dataBuffer).clear();
            return dataBuffer;
        }
    }

    /**
     * Uses getBytes() lengths, as serialize does, because for non-ASCII text the byte count
     * differs from the character count.
     */
    private int serializeLength() {
        int size = 4;
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            size += 4;
            size += entry.getKey().getBytes().length;
            size += 4;
            size += entry.getValue().getBytes().length;
        }
        return size;
    }
}
