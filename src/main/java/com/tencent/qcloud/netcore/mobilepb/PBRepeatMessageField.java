/*
 * Repeated embedded-message field. writeTo emits each element as its own length-delimited field
 * holding the element's toByteArray bytes. readFrom turns each such field into a fresh instance
 * from MessageMicro.newInstance(cls) and merges the bytes into it. copyFrom builds the new list in
 * the same way, one new instance per element.
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Repeated embedded message field.
 */
public final class PBRepeatMessageField<T extends MessageMicro<T>> extends PBField<List<T>> {
    /**
     * Kept because readFrom and copyFrom must create elements of the element type at run time.
     */
    private final Class<T> cls;
    private List<T> values = new ArrayList<>();

    PBRepeatMessageField(Class<T> cls) {
        this.cls = cls;
    }

    public void add(T value) {
        values.add(value);
    }

    public List<T> get() {
        return values;
    }

    public T get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean has() {
        return !values.isEmpty();
    }

    @Override
    void writeTo(ByteArrayOutputStream out, int fieldNumber) {
        for (T value : values) {
            PBWire.writeTag(out, fieldNumber, PBWire.LENGTH_DELIMITED);
            PBWire.writeBytes(out, value.toByteArray());
        }
    }

    @Override
    void readFrom(PBWire.Reader in, int wireType) throws InvalidProtocolBufferMicroException {
        // Elements must arrive length-delimited; any other wire type is skipped whole, so parsing
        // continues with the next tag.
        if (wireType != PBWire.LENGTH_DELIMITED) {
            in.skip(wireType);
            return;
        }
        T value = MessageMicro.newInstance(cls);
        value.mergeFrom(in.readBytes());
        // Marks the decoded element as set, whatever fields its bytes held.
        value.has = true;
        values.add(value);
    }

    /**
     * Copies every element, so the two lists share no message.
     */
    @Override
    void copyFrom(PBField<List<T>> other) {
        values = new ArrayList<>();
        for (T element : ((PBRepeatMessageField<T>) other).values) {
            T copy = MessageMicro.newInstance(cls);
            copy.copyFrom(element);
            values.add(copy);
        }
    }
}
