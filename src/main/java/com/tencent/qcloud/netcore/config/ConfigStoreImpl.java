/*
 * Keeps string configuration entries in memory and mirrors them to an encrypted file named
 * QALConfigStore.dat under a root directory. setSaveRootPath must run before loadConfig or
 * saveToFile, because both build the file path from it. loadConfig reads a version and length
 * header, decrypts the body with Crypt and hands the plain bytes to ConfigStoreSOMap for parsing.
 * setConfig and removeConfig change the map and then rewrite the whole file through saveToFile.
 * I/O and decoding failures are logged through QLog and end the method early instead of being
 * thrown.
 */
package com.tencent.qcloud.netcore.config;

import com.tencent.qcloud.netcore.codec.Crypt;
import com.tencent.qcloud.netcore.utils.QLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * dat配置文件解析器
 */

public class ConfigStoreImpl {
    private static final String TAG = "#ConfigStoreImpl";
    /**
     * File format version written as the first int of the file; loadConfig rejects any file whose
     * first int differs.
     */
    private static final int KVersion = 1;

    /**
     * In-memory entries: loadConfig replaces them from the file, and saveToFile serializes them
     * back.
     */
    private ConfigStoreSOMap _map = new ConfigStoreSOMap();

    private String _rootPath;

    public void setSaveRootPath(String rootPath) {
        this._rootPath = rootPath;
    }

    public void loadConfig() {
        try {
            // Cleared first so that a missing, short or unreadable file leaves an empty store
            // rather than stale entries.
            _map.clear();

            File file = new File(_rootPath + "/QALConfigStore.dat");
            if (!file.exists()) {
                QLog.e(TAG, "Load: file not exist");
                return;
            }
            long fileSize = file.length();
            // The header is two 4-byte ints (version, then encrypted length), so a file under 8
            // bytes cannot hold it.
            if (fileSize < 8) {
                QLog.e(TAG, "File size is too small");
                return;
            }

            DataInputStream input;
            try {
                input = new DataInputStream(new FileInputStream(file));
            } catch (FileNotFoundException exeption) {
                QLog.e(TAG, "Get dataInputStream failed" + "\n" + exeption.getMessage());
                return;
            }

            int version;
            try {
                version = input.readInt();
            } catch (IOException exeption) {
                QLog.e(TAG, "File read failed" + "\n" + exeption.getMessage());
                return;
            }
            if (version != KVersion) {
                QLog.e(TAG, "Version not match, version = " + version);
                return;
            }

            int dataLen;
            try {
                dataLen = input.readInt();
            } catch (IOException exeption) {
                QLog.e(TAG, "File read failed" + "\n" + exeption.getMessage());
                return;
            }

            // The declared length must fit in the bytes after the header, e.g. a 40-byte file
            // allows at most 32; a negative length passes here and fails at the array allocation,
            // which the outer catch logs.
            if (dataLen > (fileSize - 8)) {
                QLog.e(TAG, "Data size is not correct, dataLen = " + dataLen
                        + " fileSize = " + fileSize);
                return;
            }

            byte[] encryptData = new byte[dataLen];
            try {
                input.read(encryptData);
            } catch (IOException exeption) {
                QLog.e(TAG, "File read failed" + "\n" + exeption.getMessage());
                return;
            }

            // Crypt works on ByteBuffers, so the read bytes are copied into one, and the output
            // buffer is given the same size as the input.
            ByteBuffer encryptBuf = ByteBuffer.allocate(dataLen);
            encryptBuf.put(encryptData);

            byte[] key = getCryptKey();

            ByteBuffer dataBuf = ByteBuffer.allocate(dataLen);
            int nRet = Crypt.decrypt(encryptBuf, dataLen, key, dataBuf);
            if (nRet < 0) {
                QLog.e(TAG, "Decrypt failed");
                return;
            }

            // deserializeAndPut reads by absolute offsets bounded by this buffer's limit.
            _map.deserializeAndPut(dataBuf);

            try {
                input.close();
            } catch (IOException exeption) {
                QLog.e(TAG, "Input close failed" + "\n" + exeption.getMessage());
            }
        } catch (Exception e) {
            QLog.e(TAG, "Load failed. " + e.getMessage());
        }

    }

    /**
     * Returns null when the key is absent.
     */
    public String getConfig(String key) {
        return _map.get(key);
    }

    /**
     * Collects the value of every entry whose key starts with the given prefix, in HashMap
     * iteration order. For prefix "srv.", keys "srv.1" and "srv.2" match but "sr" does not. An
     * empty prefix returns all values, and no match gives an empty array.
     */
    public String[] getConfigList(String key) {
        ArrayList<String> tempList = new ArrayList<>();
        for(String tempKey: _map.getMap().keySet()){
            if(tempKey.length() >= key.length() && tempKey.substring(0, key.length()).equals(key)) {
                tempList.add(_map.get(tempKey));
            }
        }
        String[] values = new String[tempList.size()];
        for(int i = 0; i < tempList.size(); i++){
            values[i] = tempList.get(i);
        }
        return values ;
    }

    /**
     * Each change rewrites the entire file, so n consecutive sets cost n full serialize, encrypt
     * and write cycles.
     */
    public void setConfig(String key, String value) {
        _map.put(key, value);
        saveToFile();
    }

    public void removeConfig(String key) {
        _map.remove(key);
        saveToFile();
    }

    /**
     * Writes the version, the encrypted length and the encrypted body; opening the
     * FileOutputStream truncates any existing file, so the old content is replaced as a whole.
     */
    public void saveToFile() {
        try {
            ByteBuffer serializeBuf = _map.serialize();

            byte[] key = getCryptKey();

            // serialize allocates exactly the serialized size, so the backing array length equals
            // the plain data length.
            int serializeLen = serializeBuf.array().length;
            ByteBuffer encryptBuf = ByteBuffer.allocate(Crypt.encryptLen(serializeLen));
            int encryptLen = Crypt.encrypt(serializeBuf, serializeBuf.array().length, key, encryptBuf);
            if (encryptLen < 0) {
                QLog.e(TAG, "Encrypt failed");
                return;
            }
            File file = new File(_rootPath + "/QALConfigStore.dat");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException exeption) {
                    QLog.e(TAG, "Save: file not exist" + exeption.getMessage());
                    return;
                }
            }

            DataOutputStream output;
            try {
                output = new DataOutputStream(new FileOutputStream(file));
            } catch (FileNotFoundException exeption) {
                QLog.e(TAG, "Get dataOutputStream failed" + "\n" + exeption.getMessage());
                return;
            }
            try{
                output.writeInt(KVersion);
                // The stored length is the count Crypt.encrypt returned, while the next line
                // writes the whole destination array; loadConfig reads only the stored count of
                // bytes after the header.
                output.writeInt(encryptLen);
                output.write(encryptBuf.array());
                output.flush();
                output.close();
            } catch (IOException exeption){
                QLog.e(TAG, "Write failed" + "\n" + exeption.getMessage());
            }
        } catch (Throwable e) {
            QLog.e(TAG, 1, "saveToFile failed. ", e);
        }
    }

    /**
     * Source string for the cipher key; both loading and saving derive the key from it through
     * getCryptKey.
     */
    private static String _imei = "000000000000000";

    /**
     * Cuts the source string to its first 16 characters when longer, appends 'A' characters when
     * shorter, and returns its bytes in the platform default charset.
     */
    private byte[] getCryptKey(){
        String key = _imei;
        if (_imei.length() > 16) {
            key = _imei.substring(0, 16);
        }
        if (key.length() < 16) {
            for (int i = 0; i < 16 - key.length(); i++) {
                key += "A";
            }
        }
        return key.getBytes();
    }

}
