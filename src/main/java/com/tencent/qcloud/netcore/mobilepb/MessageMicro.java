package com.tencent.qcloud.netcore.mobilepb;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of every protocol message. A message is also the field that holds it inside its parent,
 * so get() returns the message itself and set() copies another message into it. The fields are
 * the public fields named in the class's field map, bound by name.
 */
public abstract class MessageMicro<T extends MessageMicro<T>> extends PBField<T> {
    private static final Map<Class<?>, FieldMap> FIELD_MAPS = new ConcurrentHashMap<>();

    /**
     * Field numbers and the reflected public fields of one message class, in the map's order.
     */
    public static final class FieldMap {
        final int[] fieldNumbers;
        final Field[] fields;

        FieldMap(int[] tags, String[] names, Class<?> cls) {
            fieldNumbers = new int[tags.length];
            fields = new Field[tags.length];
            for (int i = 0; i < tags.length; i++) {
                fieldNumbers[i] = tags[i] >>> 3;
                try {
                    fields[i] = cls.getField(names[i]);
                } catch (NoSuchFieldException e) {
                    throw new IllegalArgumentException(cls.getName() + " has no field " + names[i], e);
                }
            }
        }
    }

    /**
     * The defaults are those the field initializers already hold, so only tags and names are kept.
     */
    public static <T extends MessageMicro<T>> FieldMap initFieldMap(int[] tags, String[] names, Object[] defaults, Class<T> cls) {
        FieldMap map = new FieldMap(tags, names, cls);
        FIELD_MAPS.put(cls, map);
        return map;
    }

    static <T> T newInstance(Class<T> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public T get() {
        return (T) this;
    }

    /**
     * Copies other's fields into this message and marks it set. The parent keeps its reference to
     * this object.
     */
    public void set(T other) {
        copyFrom(other);
        has = true;
    }

    public final T mergeFrom(byte[] data) throws InvalidProtocolBufferMicroException {
        if (data == null) {
            throw new InvalidProtocolBufferMicroException("no data");
        }
        PBWire.Reader in = new PBWire.Reader(data, 0, data.length);
        FieldMap map = fieldMap();
        while (!in.atEnd()) {
            long tag = in.readVarint();
            int fieldNumber = (int) (tag >>> 3);
            int wireType = (int) (tag & 7);
            PBField<?> field = null;
            for (int i = 0; i < map.fieldNumbers.length; i++) {
                if (map.fieldNumbers[i] == fieldNumber) {
                    field = field(map, i);
                    break;
                }
            }
            if (field == null) {
                in.skip(wireType);
            } else {
                field.readFrom(in, wireType);
            }
        }
        return get();
    }

    public final byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FieldMap map = fieldMap();
        for (int i = 0; i < map.fieldNumbers.length; i++) {
            field(map, i).writeTo(out, map.fieldNumbers[i]);
        }
        return out.toByteArray();
    }

    @Override
    void writeTo(ByteArrayOutputStream out, int fieldNumber) {
        if (has) {
            PBWire.writeTag(out, fieldNumber, PBWire.LENGTH_DELIMITED);
            PBWire.writeBytes(out, toByteArray());
        }
    }

    @Override
    void readFrom(PBWire.Reader in, int wireType) throws InvalidProtocolBufferMicroException {
        if (wireType != PBWire.LENGTH_DELIMITED) {
            in.skip(wireType);
            return;
        }
        mergeFrom(in.readBytes());
        has = true;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    void copyFrom(PBField<T> other) {
        FieldMap map = fieldMap();
        for (int i = 0; i < map.fields.length; i++) {
            ((PBField) field(map, i)).copyFrom(field(map, i, other));
        }
        has = other.has;
    }

    private FieldMap fieldMap() {
        return FIELD_MAPS.get(getClass());
    }

    private PBField<?> field(FieldMap map, int i) {
        return field(map, i, this);
    }

    private static PBField<?> field(FieldMap map, int i, Object owner) {
        try {
            return (PBField<?>) map.fields[i].get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
