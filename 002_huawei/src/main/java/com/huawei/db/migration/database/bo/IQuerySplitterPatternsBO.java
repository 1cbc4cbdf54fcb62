package com.huawei.db.migration.database.bo;

import java.util.List;
import java.util.Map;

/**
 * contains splitter pattern,final replacement pattern, migration tool input and other method for splitter
 * pattern
 */

public interface IQuerySplitterPatternsBO {

    /**
     * Interface for getName.
     * 
     * @return returns the name value
     */
    String getName();

    /**
     * Interface for setName.
     * 
     * @param name of type
     */
    void setName(String name);

    /**
     * Interface for getSplitterPattern.
     * 
     * @return returns the splitterPattern value
     */
    String getSplitterPattern();

    /**
     * Interface for setSplitterPattern.
     * 
     * @param splitterPattern text.
     */
    void setSplitterPattern(String splitterPattern);

    /**
     * Interface for getFinalReplacementPattern.
     * 
     * @return returns the finalReplacementPattern value
     */
    String getFinalReplacementPattern();

    /**
     * Interface for setFinalReplacementPattern.
     * 
     * @param finalReplacementPattern text.
     */
    void setFinalReplacementPattern(String finalReplacementPattern);

    /**
     * Interface for getMigrationToolInput.
     * 
     * @return returns the migrationToolInput value
     */
    String getMigrationToolInput();

    /**
     * Interface for setMigrationToolInput.
     * 
     * @param migrationToolInput text.
     */
    void setMigrationToolInput(String migrationToolInput);

    /**
     * Interface for getSplitterMapAtt.
     * 
     * @return returns the splitterMapAtt value
     */
    Map<String, String> getSplitterMapAtt();

    /**
     * Interface for setSplitterMapAtt.
     * 
     * @param splitterMapAtt text.
     */
    void setSplitterMapAtt(Map<String, String> splitterMapAtt);

    /**
     * Interface for getoutputCheckList.
     * 
     * @return returns the outputCheck value
     */
    List<String> getoutputCheckList();

    /**
     * Interface for setOutputCheckList.
     * 
     * @param outputCheckList text.
     */
    void setOutputCheckList(List<String> outputCheckList);

}
