/*
 * One zero-argument function whose result depends on an integer kind fixed at construction. Kinds
 * 0 to 3 return constants. Kinds 4 and 5 look up SQLite framework methods by reflection and yield
 * null on any failure. Kind 6 builds a work-info DAO over the stored database. Kind 7 builds a
 * lookup map of character directionalities. Any other kind builds a serial descriptor for
 * kotlin.Unit.
 */
package androidx.compose.runtime.tooling;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;
import androidx.work.impl.model.RawWorkInfoDao_Impl;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.jvm.functions.Function0;
import kotlin.text.CharDirectionality;
import kotlin.text.StringsKt;

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlinx.serialization.descriptors.StructureKind;

public final class ReflectionLookupProvider implements Function0 {
    /**
     * Values 0 to 7 pick their own branch in invoke; every other value, negatives included, takes
     * the default branch.
     */
    public final int kind;
    /**
     * Only kind 6 reads this, casting it to RoomDatabase; the one-argument constructor leaves it
     * null.
     */
    public final Object database;

    public ReflectionLookupProvider(int kind) {
        this.kind = kind;
        this.database = null;
    }

    @Override
    public final Object invoke() {
        EnumEntries enumEntries;
        SerialDescriptor[] serialDescriptorArr;
        int mapCapacity;
        switch (this.kind) {
            case 0:
                return null;
            case 1:
                return null;
            case 2:
                return Unit.INSTANCE;
            case 3:
                return Boolean.TRUE;
            case 4:
                try {
                    // Any failure, such as a missing method or refused access, is caught and turns
                    // into a null result.
                    Method declaredMethod = SQLiteDatabase.class.getDeclaredMethod("getThreadSession");
                    declaredMethod.setAccessible(true);
                    return declaredMethod;
                } catch (Throwable unused) {
                    return null;
                }
            case 5:
                Method method = null;
                try {
                    // The lazy's accessor is synthetic, which javac does not resolve: it is looked up.
                    Method sessionMethod = (Method) ((Lazy) FrameworkSQLiteDatabase.class
                            .getMethod("access$getGetThreadSessionMethod$delegate$cp").invoke(null)).getValue();
                    Class returnType;
                    // The result stays null when the lazy held no session method.
                    if (!(sessionMethod == null || (returnType = sessionMethod.getReturnType()) == null)) {
                        // Looked up on the session method's return type; int.class and
                        // Integer.TYPE both denote the primitive int parameter.
                        method = returnType.getDeclaredMethod("beginTransaction", int.class, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class);
                    }
                    return method;
                } catch (Throwable unused2) {
                    return null;
                }
            case 6:
                // Every call creates a new DAO instance.
                return new RawWorkInfoDao_Impl((RoomDatabase) this.database);
            case 7:
                enumEntries = CharDirectionality.getEntries();
                // Sized from the entry count, or from 10 when the entries do not report a size,
                // and floored at 16 on the next line.
                mapCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(enumEntries, 10));
                Map map = new LinkedHashMap<>(mapCapacity < 16 ? 16 : mapCapacity);
                for (Object entry : enumEntries) {
                    // Keyed by each entry's value; a later entry with the same key replaces the
                    // earlier value.
                    map.put(((CharDirectionality) entry).getValue(), entry);
                }
                return map;
            default:
                // The descriptor gets an empty list of element descriptors.
                serialDescriptorArr = new SerialDescriptor[0];
                // The name is a non-blank constant, so the blank-name error below is never
                // reached.
                if (!StringsKt.isBlank("kotlin.Unit")) {
                    StructureKind.CLASS classKind = StructureKind.CLASS.INSTANCE;
                    if (!StructureKind.OBJECT.INSTANCE.equals(classKind)) {
                        ClassSerialDescriptorBuilder classSerialDescriptorBuilder = new ClassSerialDescriptorBuilder("kotlin.Unit");
                        // The element count comes from the freshly created builder's element
                        // names.
                        return new SerialDescriptorImpl("kotlin.Unit", StructureKind.OBJECT.INSTANCE, classSerialDescriptorBuilder.getElementNames$kotlinx_serialization_core().size(), ArraysKt.toList(serialDescriptorArr), classSerialDescriptorBuilder);
                    }
                    throw new IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                }
                throw new IllegalArgumentException("Blank serial names are prohibited");
        }
    }

    /**
     * The object argument is the RoomDatabase that kind 6 hands to the DAO.
     */
    public ReflectionLookupProvider(Object database, int kind) {
        this.kind = kind;
        this.database = database;
    }
}
