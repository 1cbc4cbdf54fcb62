package com.huawei.db.migration.database.bo;

import java.util.List;

/**
 * contains finder-pattern, exclude-pattern and other method for bulk spliitter pattern
 */

public interface IBulkSplitPatternsBO {
    /**
     * interface for getName
     * 
     * @return returns the value of type name
     */
    String getName();

    /**
     * interface for setName
     * 
     * @param name of type
     */
    void setName(String name);

    /**
     * interface for getFinderPattern.
     * 
     * @return returns the finderPattern value
     */
    String getFinderPattern();

    /**
     * interface for setFinderPattern.
     * 
     * @param finderPattern of type
     */
    void setFinderPattern(String finderPattern);

    /**
     * interface for getExcludePattern.
     * 
     * @return returns the excludePattern value
     */
    List<String> getExcludePattern();

    /**
     * interface for setExcludePattern.
     * 
     * @param excludePattern of type
     */
    void setExcludePattern(List<String> excludePattern);
}
