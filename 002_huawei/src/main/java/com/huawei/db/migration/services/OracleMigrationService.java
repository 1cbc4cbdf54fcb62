package com.huawei.db.migration.services;

import com.huawei.db.migration.bo.IMigrationInputBO;
import com.huawei.db.migration.common.handlers.MigrationPostProcessor;
import com.huawei.db.migration.exception.MigrationServiceException;
import com.huawei.db.migration.util.FeatureLoader;
import com.huawei.db.migration.util.MessageLoader;
import com.huawei.db.migration.util.PropertyLoader;
import com.huawei.db.migration.util.QueryConversionUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OracleMigrationService extends DBMigrationService {
    private static final Logger logger = LogManager.getLogger(OracleMigrationService.class);

    /**
     * These maps and sets are static, so their contents are shared by all instances and kept
     * between migrations in the same JVM. Only the create type map has a clear method.
     */
    private static final Map<String, String> GLOBAL_TEMP_MAP = new ConcurrentHashMap<>(10);

    public static final Map<String, String> CREATE_TYPE_MAP = new ConcurrentHashMap<>(10);

    private static final Map<String, String> USER_ATTN_MAP = new ConcurrentHashMap<>(10);

    private static final Map<String, String> PACKAGE_NAME_MAP = new ConcurrentHashMap<>(10);

    private static final Map<String, Set<String>> PACKAGE_FILE_MAP = new ConcurrentHashMap<>(10);

    private static final Map<String, String> PKG_BODY_FILE_MAP = new ConcurrentHashMap<>(10);

    private static final Map<String, Set<String>> REF_CURSOR_MAP = new ConcurrentHashMap<>(10);

    private static final Set<String> PKG_SPEC_SET =  ConcurrentHashMap.newKeySet(10);

    private static final Set<String> SCHEMA_PKG_BODY_SET = ConcurrentHashMap.newKeySet(10);

    private static final Map<String, Set<String>> PACKAGE_VAR_MAP = new ConcurrentHashMap<>(10);

    /**
     * @param pkgName Package body with schema name
     */
    public static void addSchemaPkgBodyToSet(String pkgName) {
        SCHEMA_PKG_BODY_SET.add(pkgName);
    }

    /**
     * @return copy of the global temporary table map
     */
    public static Map<String, String> getGlobalTempMap() {
        // Callers get a copy, so changing it never changes the static map.
        return new LinkedHashMap<>(GLOBAL_TEMP_MAP);
    }

    /**
     * @return copy of the set of package specification names
     */
    private static Set<String> getPkgSpecSet() {
        return new HashSet<>(PKG_SPEC_SET);
    }

    /**
     * @param pkgName Package name with schema name
     */
    public static void addPkgSpecToSet(String pkgName) {
        PKG_SPEC_SET.add(pkgName);
    }

    /**
     * @param key package body name
     * @return file name
     */
    private static String getPackageBodyFileName(String key) {
        // Returns null when the body name is not mapped. packageMisMatch relies on this to try
        // other forms of the name.
        return PKG_BODY_FILE_MAP.get(key);
    }

    /**
     * @return copy of the package body name to file name map
     */
    public static Map<String, String> getPackageBodyFileMap() {
        return new LinkedHashMap<>(PKG_BODY_FILE_MAP);
    }

    /**
     * @return copy of the package to ref cursor map
     */
    private static Map<String, Set<String>> getRefCursorMap() {
        return new LinkedHashMap<>(REF_CURSOR_MAP);
    }

    /**
     * @param key   package body name
     * @param value file name
     */
    public static void addPackageBodyFileMap(String key, String value) {
        PKG_BODY_FILE_MAP.put(key, value);
    }

    /**
     * @return Map contains create type statement converted ,with details
     */
    public static Map<String, String> getCreateTypeMap() {
        return new LinkedHashMap<>(CREATE_TYPE_MAP);
    }

    /**
     * @return return map which contains variables, which needs user attention
     */
    private static Map<String, String> getUserAttnMap() {
        return new LinkedHashMap<>(USER_ATTN_MAP);
    }

    /**
     * @param type     create type name
     * @param typeName create type name which needs to displayed to user
     */
    public static void addCreateTypeMap(String type, String typeName) {
        CREATE_TYPE_MAP.put(type, typeName);
    }

    /**
     * Clears the create type map.
     */
    public static void clearCreateTypeMap() {
        CREATE_TYPE_MAP.clear();
    }

    /**
     * @param key   global temporary table name
     * @param value replacement table name
     */
    public static void addGlobalTempMap(String key, String value) {
        GLOBAL_TEMP_MAP.put(key, value);
    }

    /**
     * @param variable unique user variable
     * @param fileName tobereplaced string
     */
    public static void addUserAttentionMap(String variable, String fileName) {
        USER_ATTN_MAP.put(variable, fileName);
    }

    /**
     * @return return package name with file
     */
    public static Map<String, Set<String>> getPackageFileMap() {
        // The copy is shallow: the package sets inside are the stored sets themselves.
        return new LinkedHashMap<>(PACKAGE_FILE_MAP);
    }

    /**
     * @return return package name with replace name
     */
    public static Map<String, String> getPackageNameMap() {
        return new LinkedHashMap<>(PACKAGE_NAME_MAP);
    }

    /**
     * @param pkgFncProc package function/procedure name
     * @return replace function/procedure name
     */
    public static String getPackageReplacement(String pkgFncProc) {
        // Returns null when the name has no replacement.
        return PACKAGE_NAME_MAP.get(pkgFncProc);
    }

    /**
     * @param fileName filepath
     * @param newPkgSet packages
     */
    public static synchronized void addPackageFileMapFrmSet(String fileName, Set<String> newPkgSet) {
        // The first set passed for a file becomes the stored set itself. Later calls add into it,
        // so the caller's set also changes.
        Set<String> pkgSet = PACKAGE_FILE_MAP.get(fileName);
        if (pkgSet != null) {
            pkgSet.addAll(newPkgSet);
            PACKAGE_FILE_MAP.put(fileName, pkgSet);
        } else {
            PACKAGE_FILE_MAP.put(fileName, newPkgSet);
        }
    }

    /**
     *@param pkgName package name
     *@param refCursors ref cursor names
     */
    public static synchronized void addRefCursorFileMap(String pkgName,  Set<String> refCursors) {
        // Same merge rule as the package file map: the first set given is kept and later sets are
        // added into it.
        Set<String> pkgSet = REF_CURSOR_MAP.get(pkgName);
        if (pkgSet != null) {
            pkgSet.addAll(refCursors);
            REF_CURSOR_MAP.put(pkgName, pkgSet);
        } else {
            REF_CURSOR_MAP.put(pkgName, refCursors);
        }
    }

    /**
     * @param pkgName package name
     * @param pkgNewName replacement name
     */
    public static void addPackageNameMap(String pkgName, String pkgNewName) {
        PACKAGE_NAME_MAP.put(pkgName, pkgNewName);
    }

    /**
     * @param key package name
     * @param var variable
     */
    public static synchronized void setPackageVarMap(String key,Set<String> var) {
        // Same merge rule: the first set for a package is stored and later variables are added
        // into it.
        Set<String> pkgSet = PACKAGE_VAR_MAP.get(key);
        if (pkgSet != null) {
            pkgSet.addAll(var);
            PACKAGE_VAR_MAP.put(key, pkgSet);
        } else {
            PACKAGE_VAR_MAP.put(key, var);
        }
    }

    /**
     * @param fileMap          map of all sub files
     * @param objInputInformBO object for source file object
     * @throws MigrationServiceException throws checked exception
     */
    @Override
    public void handleMigration(Map<String, String> fileMap, IMigrationInputBO objInputInformBO) throws
            MigrationServiceException {
        try {
            // The saved names are loaded before conversion so earlier runs' entries are present
            // while files are converted. They are written back afterwards so entries added during
            // conversion are kept. loadRefcursor must follow the package name load, since it reads
            // that map.
            GLOBAL_TEMP_MAP.putAll(PropertyLoader.loadPropertyFile("global-temp-tables"));
            CREATE_TYPE_MAP.putAll(PropertyLoader.loadPropertyFile("create-types-UDT"));
            PACKAGE_NAME_MAP.putAll(PropertyLoader.loadPropertyFile("package-names-oracle"));
            loadRefcursor();
            super.handleMigration(fileMap, objInputInformBO);
            writePropertiesData();
            handlePostProcessing(objInputInformBO, availableProc, defaultThreadCount, appThreadCount);
        }catch(InterruptedException objExp){
            logger.error(MessageLoader.getMessage("threadError") + objExp);
            throw new MigrationServiceException("Concurrent conversion failed.");
        }

    }
    /** {@inheritDoc} */
    @Override
    public void handlePostProcessing(IMigrationInputBO objInputData,int availProc,int defaultThreadCnt, int appThreadCnt)
            throws InterruptedException {
        // Post-processing of package files runs only for the "blogic" task, matched without regard
        // to case. The user attention and package body messages are printed for every task.
        if (objInputData.getMigTaskName().equalsIgnoreCase("blogic")) {
            bLogicPostProcessing(objInputData, availProc, defaultThreadCnt, appThreadCnt);
        }
        // The header is printed only when at least one variable needs attention.
        if (!getUserAttnMap().isEmpty()) {
            QueryConversionUtility.printConsoleMessage("\n--------------------------------------------------------------------------");
            QueryConversionUtility.printConsoleMessage("USER ATTENTION!!!");
        }
        for (Entry<String, String> attnEntry : getUserAttnMap().entrySet()) {
            QueryConversionUtility.printConsoleMessage("Variable: " + attnEntry.getKey() + " should be substituted in the file : \"" + attnEntry.getValue() + "\"");
            logger.error("Variable: "+attnEntry.getKey()+" should be substituted in the file :\""+attnEntry.getValue()+"\"");
        }
        // pkgBdyName is the static set, not a copy, so the removal stays in SCHEMA_PKG_BODY_SET.
        // What remains are bodies with no specification under the same schema-qualified name.
        Set<String> pkgBdyName = SCHEMA_PKG_BODY_SET;
        pkgBdyName.removeAll(getPkgSpecSet());
        for (String pkgBdy : pkgBdyName) {
            logger.error(pkgBdy + " : Package body has been converted. There might be mismatch in schema name while creation of package specification and package body.");
        }
    }

    /**
     * Writes Properties files data
     */
    @Override
    public void writePropertiesData() {
        // Each file is written in its own try, so one failed write does not stop the others.
        // Failures are only logged.
        try {
            PropertyLoader.writePropertyFile("global-temp-tables", GLOBAL_TEMP_MAP);
        } catch (MigrationServiceException migExp) {
            logger.error("Errored out while saving global temporary tables.");
        }
        try{
            PropertyLoader.writePropertyFile("create-types-UDT", CREATE_TYPE_MAP);
        }
        catch (MigrationServiceException migExp) {
            logger.error("Errored out while saving create type names of UDT.");
        }
        try{
            PropertyLoader.writePropertyFile("package-names-oracle", PACKAGE_NAME_MAP);}
        catch (MigrationServiceException migExp) {
            logger.error("Errored out while saving package and its corresponding function/procedure names.");
        }
    }

    /**
     * Collects the package ref cursors marked as SYS_REFCURSOR in the package name map.
     */
    private void loadRefcursor() {
        Iterator<Entry<String, String>> iterator = PACKAGE_NAME_MAP.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<String, String> entry = iterator.next();
            String pkgNameWithRefcur = entry.getKey();
            // Values of a ConcurrentHashMap are never null, so trim is reached for every key still
            // present.
            String sysRef = PACKAGE_NAME_MAP.get(pkgNameWithRefcur).trim();
            if (pkgNameWithRefcur.contains(".") && sysRef
                    .equalsIgnoreCase("SYS_REFCURSOR")) {
                // The split is at the last dot, so "scott.pkg.cur" gives package "scott.pkg" and
                // cursor "cur".
                String pkgName = pkgNameWithRefcur
                        .substring(0, pkgNameWithRefcur.lastIndexOf("."));
                String refcurs = pkgNameWithRefcur.substring(
                        pkgNameWithRefcur.lastIndexOf(".") + 1, pkgNameWithRefcur.length());
                if (REF_CURSOR_MAP.containsKey(pkgName)) {
                    Set<String> setNew = REF_CURSOR_MAP.get(pkgName);
                    setNew.add(QueryConversionUtility.toLower(refcurs));
                }
                else {
                    // A new package is stored under its lower-cased name, with lower-cased cursor
                    // names.
                    Set<String> refset = new HashSet<>(10);
                    refset.add(QueryConversionUtility.toLower(refcurs));
                    addRefCursorFileMap(QueryConversionUtility.toLower(pkgName), refset);
                }
            }
        }

    }
    /**
     * Runs the post processing of package variables and ref cursors on the converted package body files.
     * @param objInputData         IMigrationInputBO impl class object containing all user input data
     * @param availProc   Available processor
     * @param defaultThreadCnt number of thread executed by available PROC
     * @param appThreadCnt      Application thread count
     * @throws InterruptedException exception while thread is interrupted
     */
    private void bLogicPostProcessing(IMigrationInputBO objInputData,int availProc, int defaultThreadCnt,int appThreadCnt)
            throws InterruptedException {
        ExecutorService oracleExecutor = getExecutorService();
        Set<String> pkgBodyNames=null;
        ArrayList<Future<?>> futureList = new ArrayList<>(10);
        QueryConversionUtility.printConsoleMessage("Started post processing");
        // Setting pkgvariable to "none" skips only the package-variable pass. The ref cursor pass
        // below still runs.
        if (!QueryConversionUtility.equalCheck(FeatureLoader.getStringProperty("pkgvariable"),"none")) {
            //send map of file map with packages corresponding to each file.
            // The package bodies of one file share one set, so the file gets a single processor.
            Map<String, Set<String>> mapFileVsPkgNames = new LinkedHashMap<>();
            for (Entry<String, String> pckgBdyMap : getPackageBodyFileMap().entrySet()) {
                String pckgName = pckgBdyMap.getKey();
                String fileName = pckgBdyMap.getValue();
                Set<String> pkgNames = mapFileVsPkgNames.computeIfAbsent(fileName, file -> new HashSet<>(10));
                Set<String> pkgChangeSet = getPackageFileMap().get(fileName);
                // getPackageNameMap returns a copy, so retainAll below narrows only that copy's
                // key set and leaves PACKAGE_NAME_MAP intact. When the file has no entry in the
                // package file map, every package name is kept.
                pkgBodyNames = getPackageNameMap().keySet();
                if (pkgChangeSet != null) {
                    pkgBodyNames.retainAll(pkgChangeSet);
                }
                if (!pkgBodyNames.isEmpty()) {
                    pkgNames.addAll(pkgBodyNames);
                }
                // Keys that are qualified by this package body's name and whose value contains "-"
                // are added as well, even if retainAll dropped them.
                for (Entry<String, String> pckgNameMap : getPackageNameMap().entrySet()) {
                    String key = pckgNameMap.getKey();
                    if (pckgNameMap.getValue().contains("-") &&
                            QueryConversionUtility.containsCheck(key,pckgName + ".")) {
                        pkgNames.add(key);
                    }
                }
            }
            for (Entry<String, Set<String>> fileVsPkgNames : mapFileVsPkgNames.entrySet()) {
                futureList.add(oracleExecutor.submit(
                        new MigrationPostProcessor(fileVsPkgNames.getKey(), objInputData, fileVsPkgNames.getValue(), "")));
            }
        }
        // The package-variable pass goes through clearExecutorService before the ref cursor pass
        // starts on a new executor.
        clearExecutorService(oracleExecutor,futureList);
        oracleExecutor = getExecutorService();
        Map<String, Set<String>> mapFileVsRefCurs = new LinkedHashMap<>();
        for (Map.Entry<String, Set<String>> refCursor : getRefCursorMap().entrySet()) {
            Set<String> refCursorSet = refCursor.getValue();
            String pkgBodyName = refCursor.getKey();
            String fileName = getPackageBodyFileName(pkgBodyName);
            fileName = packageMisMatch(pkgBodyName, fileName);
            // Bodies with no file found and packages with no cursors are skipped. Cursors of
            // packages sharing one file are merged, so each file gets a single processor.
            if (fileName != null && !refCursorSet.isEmpty()) {
                if (!mapFileVsRefCurs.containsKey(fileName)) {
                    mapFileVsRefCurs.put(fileName, new HashSet<String>(10));
                }
                Set<String> vars = mapFileVsRefCurs.get(fileName);
                vars.addAll(refCursorSet);
            }
        }
        callProcessorForEachFile(objInputData, oracleExecutor, mapFileVsRefCurs);
        oracleExecutor.shutdown();
        // With Long.MAX_VALUE minutes this waits until every ref cursor task has ended.
        oracleExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.MINUTES);
        oracleExecutor = getExecutorService();
        clearExecutorService(oracleExecutor, futureList);
        QueryConversionUtility.printConsoleMessage("Completed post processing");
    }

    /**
     * Submits a package variable post processor for each file.
     * @param inputObj user input data
     * @param oracleExecutor executor running the post processors
     * @param mapFileVsVariables file name to variables map
     */
    private void callProcessorForEachFile(IMigrationInputBO inputObj, ExecutorService oracleExecutor,
                                          Map<String, Set<String>> mapFileVsVariables) {
        for (Map.Entry<String, Set<String>> entryFileVsVars : mapFileVsVariables.entrySet()) {
            Set<String> variablesSet = entryFileVsVars.getValue();
            String fileName = entryFileVsVars.getKey();
            oracleExecutor.execute(new MigrationPostProcessor(fileName, inputObj, variablesSet,"PKG_VAR"));
        }
    }

    /**
     * Finds the package body file when the schema name of the package differs.
     * @param pkgBodyName package body name
     * @param fileName file name found so far, may be null
     * @return file name of the package body, or null if not found
     */
    private String packageMisMatch(String pkgBodyName, String fileName) {
        // Two fallbacks when the exact name has no file. First the part after the first dot is
        // tried, so "scott.pkg" falls back to "pkg". Then any key ending in "." plus the full name
        // counts, so "pkg" matches "hr.pkg". ConcurrentHashMap has no iteration order, so with
        // several matching keys the one found is arbitrary.
        String returnFile = fileName;
        if (pkgBodyName.contains(".") && fileName == null) {
            String tempPkgBdy = pkgBodyName.substring((pkgBodyName.indexOf('.') + 1));
            returnFile = getPackageBodyFileName(tempPkgBdy);
        }
        if (returnFile == null) {
            for (Entry<String, String> bodyFile : PKG_BODY_FILE_MAP.entrySet()) {
                if (bodyFile.getKey().endsWith("." + pkgBodyName)) {
                    returnFile = bodyFile.getValue();
                    break;
                }
            }
        }
        return returnFile;
    }
}
