package com.huawei.hwclouds.scs.sql.config;

/**
 * List of const value used in coder.
 */
public interface IGaussDBConstants {
    /**
     * CONFIG, DOT and DIR are joined into the system property name "config.dir".
     */
    String CONFIG = "config";
    /**
     * Boolean 'true' const declaration.
     */
    String BOOLEANTRUE = "true";

    /**
     * Empty String const declaration.
     */
    String EMPTY = "";
    String DOT = ".";
    String DIR = "dir";

    String FWD_SLASH = "/";

    /**
     * PropertyLoader appends DOT and this to a bare name to form the file extension.
     */
    String PROPERTIES = "properties";
    /**
     * Collection Initializer default value.
     */
    int COLLECTION_SIZE_INITIALIZER = 10;
    String SQL = "sql";
    /**
     * Constant for Space Word
     */
    String SPACE = " ";
    int ONE_KB = 1024;

    int TWO = 2;
    int TWENTY = 20;


    String FILE="File";
    String ENCODINGFORMAT="encodingFormat";
    String ENCODINGFORMATVALUE="UTF8";
    String NOOFTHREADS="NoOfThreads";
    String Timeout = "Timeout";

}
