/*
 * Repeated scalar field that keeps its elements in a list and hands each element's encoding to a
 * PBPrimitiveField helper. has() reports whether the list is non-empty rather than reading the has
 * flag.
 */
package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Repeated scalar field. Elements are written unpacked, one tag each; packed input is read too.
 */
public final class PBRepeatField<T> extends PBField<List<T>> {
    private final PBPrimitiveField<T> helper;
    private List<T> values = new ArrayList<>();

    PBRepeatField(PBPrimitiveField<T> helper) {
        this.helper = helper;
    }

    public void add(T value) {
        values.add(value);
    }

    public void addAll(Collection<? extends T> more) {
        values.addAll(more);
    }

    public List<T> get() {
        return values;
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
            PBWire.writeTag(out, fieldNumber, helper.wireType());
            helper.writeValue(out, value);
        }
    }

    @Override
    void readFrom(PBWire.Reader in, int wireType) throws InvalidProtocolBufferMicroException {
        // A tag with the element's own wire type carries one element. A length-delimited tag on a
        // varint element holds a packed run, which is decoded until the sub-reader's end; for
        // example, packed bytes 01 96 01 give the elements 1 and 150.
        if (wireType == helper.wireType()) {
            values.add(helper.readValue(in));
        } else if (wireType == PBWire.LENGTH_DELIMITED) {
            byte[] packed = in.readBytes();
            PBWire.Reader sub = new PBWire.Reader(packed, 0, packed.length);
            while (!sub.atEnd()) {
                values.add(helper.readValue(sub));
            }
        } else {
            // Any other wire type is consumed and dropped, so the reader stays aligned on the next
            // tag.
            in.skip(wireType);
        }
    }

    @Override
    void copyFrom(PBField<List<T>> other) {
        // Shallow copy: a new list that holds the same element objects.
        values = new ArrayList<>(((PBRepeatField<T>) other).values);
    }
}
