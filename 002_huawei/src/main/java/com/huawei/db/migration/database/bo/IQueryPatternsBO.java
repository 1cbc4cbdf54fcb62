package com.huawei.db.migration.database.bo;

import java.util.List;
import java.util.Map;

/**
 * contains finder pattern, replacement pattern, alternate pattern and constraint flag and other method
 */

public interface IQueryPatternsBO {

    /**
     * Interface for getName.
     * 
     * @return returns the value of name
     */
    String getName();

    /**
     * Interface for setName.
     * 
     * @param name of a type
     */
    void setName(String name);

    /**
     * Interface for getFinderPattern.
     * 
     * @return returns the finderPattern value
     */
    String getFinderPattern();

    /**
     * Interface for setFinderPattern.
     * 
     * @param finderPattern finds pattern by this
     */
    void setFinderPattern(String finderPattern);

    /**
     * Interface for getReplacementPattern.
     * 
     * @return returns the replacementPattern value
     */
    String getReplacementPattern();

    /**
     * Interface for setReplacementPattern.
     * 
     * @param replacementPattern to convert
     */
    void setReplacementPattern(String replacementPattern);

    /**
     * Interface for getAlternateReplacementPattern.
     * 
     * @return returns the alternateReplacementPattern value
     */
    String getAlternateReplacementPattern();

    /**
     * Interface for setAlternateReplacementPattern.
     * 
     * @param alternateReplacementPattern to convert
     */
    void setAlternateReplacementPattern(String alternateReplacementPattern);

    /**
     * Interface for isConstraintFlag.
     * 
     * @return returns the constraintFlag value
     */
    boolean isConstraintFlag();

    /**
     * Interface for setConstraintFlag.
     * 
     * @param constraintFlag convert pattern using this value
     */
    void setConstraintFlag(boolean constraintFlag);

    /**
     * Interface for getConstraintList.
     * 
     * @return returns the constraintList value
     */
    List<String> getConstraintList();

    /**
     * Interface for setConstraintList.
     * 
     * @param constraintList in DDL
     */
    void setConstraintList(List<String> constraintList);

    /**
     * Interface for getReplacementMapAtt.
     * 
     * @return returns the replacementMapAtt value
     */
    Map<String, String> getReplacementMapAtt();

    /**
     * Interface for setReplacementMapAtt.
     * 
     * @param replacementMapAtt in DDL
     */
    void setReplacementMapAtt(Map<String, String> replacementMapAtt);

    /**
     * Interface for getExcludePattern.
     * 
     * @return returns the excludePattern value
     */
    List<String> getExcludePattern();

    /**
     * Interface for setExcludePattern.
     * 
     * @param excludePattern pattern which needs to be excluded from that type
     */
    void setExcludePattern(List<String> excludePattern);

    /**
     * Interface for getConstraintInput.
     * 
     * @return returns the constraintInput value
     */
    String getConstraintInput();

    /**
     * Interface for setConstraintInput.
     * 
     * @param constraintInput applied for DDL
     */
    void setConstraintInput(String constraintInput);

    /**
     * Interface for getConstraintPattern.
     * 
     * @return returns the constraintPattern value
     */
    String getConstraintPattern();

    /**
     * Interface for setConstraintPattern.
     * 
     * @param constraintPattern applied for DDL
     */
    void setConstraintPattern(String constraintPattern);
}
