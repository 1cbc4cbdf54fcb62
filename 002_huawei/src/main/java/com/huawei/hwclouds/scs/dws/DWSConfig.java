package com.huawei.hwclouds.scs.dws;

import com.huawei.hwclouds.scs.sql.config.ConvertConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * DWS-specific settings on top of ConvertConfig, keyed by the table.* property names below.
 */
public class DWSConfig extends ConvertConfig {

    public static final String DWS_CONVERTOR_PROPERTIES = "features-mysql.properties";

    public static final String TABLE_DATABASE_AS_SCHEMA = "table.databaseAsSchema";
    public static final String TABLE_DEFAULT_SCHEMA = "table.defaultSchema";
    public static final String TABLE_SCHEMA = "table.schema";
    public static final String TABLE_ORIENTATION = "table.orientation";
    public static final String TABLE_TYPE = "table.type";
    public static final String TABLE_TABLESPACE = "table.tablespace";
    public static final String TABLE_TABLESPACE_STORAGE = "table.tablespace.storage";
    public static final String TABLE_COMPRESS_MODE = "table.compress.mode";
    public static final String TABLE_COMPRESS_LEVEL = "table.compress.level";
    public static final String TABLE_COMPRESS_ROW = "table.compress.row";
    public static final String TABLE_COMPRESS_COLUMN = "table.compress.column";
    public static final String TABLE_PARTITION_KEY_CHOOSE_STRATEGY = "table.partition-key.choose.strategy";
    public static final String TABLE_PARTITION_KEY_NAME = "table.partition-key.name";
    public static final String TABLE_DATABASE_ENCODING = "table.database.encoding";
    public static final String TABLE_DATABASE_TEMPLATE = "table.database.template";


    /**
     * Create a {@code DWSConfig} instance using default properties.
     *
     * @return DWSConfig object using the default properties
     */
    public static DWSConfig buildConfig() {

        // Reads the MySQL feature file, so the no-argument build always yields MySQL-to-DWS
        // settings.
        return buildConfig(DWS_CONVERTOR_PROPERTIES);
    }

    /**
     * Load global settings and target database configuration ,merge them.
     */
    public static DWSConfig buildConfig(final String configFile) {
        final ConvertConfig defaults = ConvertConfig.buildConfig();
        final ConvertConfig config = loadConfig(configFile);
        final DWSConfig dwsConfig = new DWSConfig();
        // merge keeps the values already present, so configFile is merged first and its values
        // win over the global defaults.
        dwsConfig.merge(config);
        dwsConfig.merge(defaults);
        return dwsConfig;
    }

    /**
     * Load table specific configs and merges with global ones
     *
     * @return Map with table names and table specific configs
     */
    public static Map<String, DWSConfig> loadTableConfigs() {
        // Each table gets its own DWSConfig holding only the entries loaded for that table. The
        // global defaults are not merged in here.
        Map<String, DWSConfig> tableConfigs = new HashMap<>();
        Map<String, ConvertConfig> convertConfigs = loadTableConfigs(DWS_CONVERTOR_PROPERTIES);
        convertConfigs.entrySet().stream().forEach(et -> {
            DWSConfig dwsConfig = new DWSConfig();
            dwsConfig.merge(et.getValue());
            tableConfigs.put(et.getKey(), dwsConfig);
        });
        return tableConfigs;
    }
}
