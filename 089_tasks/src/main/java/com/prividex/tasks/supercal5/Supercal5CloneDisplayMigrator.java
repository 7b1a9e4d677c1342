/*
 * Rewrites menu position records when a clone moves across version 1.0.6 in either direction, so
 * each stored value is carried over to the other enum numbering. The constructor decides the
 * direction once from the two versions. Migrating a set maps every record through the
 * single-record migrate, which picks the decode function and target enum for that direction. Only
 * records whose key name starts with DeviceSpecificValue38 are changed; all others pass through as
 * they are.
 */
package com.prividex.tasks.supercal5;

import com.prividex.mbuscodec.decoding.IMbusRecord;
import com.prividex.mbuscodec.decoding.MbusRecord;
import com.prividex.mbuscodec.encoding.RecordHashSet;
import com.prividex.tasks.api.IntegerValueEnum;
import com.prividex.tasks.util.EnumMigrator;
import com.prividex.tasks.util.Version;

public class Supercal5CloneDisplayMigrator {
    
    private static final SourceValueFunction<Supercal5MenuPositionId> BEFORE_1_0_6_SOURCE_FN = 
        new SourceValueFunction<Supercal5MenuPositionId>(){
            public Supercal5MenuPositionId sourceValueFromInteger(Integer integer) {
                return Supercal5MenuPositionId.fromIntegerValue(integer);
            }
        };

    private static final SourceValueFunction<Supercal5MenuPositionId_1_0_6> AFTER_1_0_6_SOURCE_FN = 
        new SourceValueFunction<Supercal5MenuPositionId_1_0_6>(){
            public Supercal5MenuPositionId_1_0_6 sourceValueFromInteger(Integer integer) {
                return Supercal5MenuPositionId_1_0_6.fromIntegerValue(integer);
            }
        };
    
    private static final Version VERSION_1_0_6 = new Version("1.0.6");
    private final boolean migrateTo1_0_6;
    private final boolean migrateFrom1_0_6;
    
    
    /**
     * True only for an upward crossing, for example 1.0.5 to 1.0.6. A move from 1.0.6 to 1.0.7
     * stays on one side and gives false.
     */
    private static boolean isMigrationAboveThreshold(Version threshold, Version previousVersion, Version newVersion){
        return previousVersion.isLessThan(threshold) && newVersion.isGreaterOrEqualThan(threshold);
    }
    
    private static boolean isMigrationBelowThreshold(Version threshold, Version previousVersion, Version newVersion){
        return previousVersion.isGreaterOrEqualThan(threshold) && newVersion.isLessThan(threshold);
    }
    
    /**
     * The two threshold conditions exclude each other, so at most one flag ends up true.
     */
    public Supercal5CloneDisplayMigrator(Version previousVersion, Version newVersion){
        if (!previousVersion.isSemantic() || !newVersion.isSemantic()){
            // Non-semantic versions are never migrated.
            migrateTo1_0_6 = false;
            migrateFrom1_0_6 = false;
        }
        else {
            migrateTo1_0_6 = isMigrationAboveThreshold(VERSION_1_0_6, previousVersion, newVersion);
            migrateFrom1_0_6 = isMigrationBelowThreshold(VERSION_1_0_6, previousVersion, newVersion);
        }
    }
    
    public RecordHashSet migrate(RecordHashSet records){
        // With no crossing, the caller's own set is returned, not a copy.
        if (!migrateTo1_0_6 && !migrateFrom1_0_6) return records;
        
        RecordHashSet migrated = new RecordHashSet();
        for (IMbusRecord record : records){
            migrated.add(migrate(record));
        }
        
        return migrated;
    }
    
    public IMbusRecord migrate(IMbusRecord record){
        if (migrateTo1_0_6){
            return migrate(record, BEFORE_1_0_6_SOURCE_FN, Supercal5MenuPositionId_1_0_6.class);
        }
        else if (migrateFrom1_0_6){
            return migrate(record, AFTER_1_0_6_SOURCE_FN, Supercal5MenuPositionId.class);
        }
        else {
            return record;
        }
    }
    
    private static <S extends Enum<S> & IntegerValueEnum, T extends Enum<T> & IntegerValueEnum> IMbusRecord migrate(
        IMbusRecord record, SourceValueFunction<S> sourceValueFn, Class<T> targetEnum)
    {
        // Menu position records are recognised by their name prefix.
        if (record.getKey().getName().startsWith("DeviceSpecificValue38")){
            // A value unknown to the source numbering decodes to null, and the record is then kept
            // unchanged.
            S oldEnum = sourceValueFn.sourceValueFromInteger(record.getValueAsInteger());
            if (null == oldEnum) return record;

            T newEnum = EnumMigrator.translate(targetEnum, oldEnum);
            
            // The key and unit are kept; only the value is replaced by the target constant's id.
            return new MbusRecord(record.getKey(), newEnum.getIntegerValue(), record.getUnit());
        }
        else {
            return record;
        }
    }
    
    
    
    
    /**
     * Lets the generic migrate reach each enum's static fromIntegerValue, which cannot be called
     * through a type parameter.
     */
    private interface SourceValueFunction<S extends Enum<S> & IntegerValueEnum> {
        S sourceValueFromInteger(Integer value);
    }
}
