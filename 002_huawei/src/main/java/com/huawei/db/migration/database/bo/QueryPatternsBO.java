/*
 * Carries one named pattern rule: finder, replacement and alternate replacement strings, an
 * optional constraint pattern with its input and flag, exclude patterns and a replacement map.
 * Instances are plain mutable holders. No method checks or combines the values, so any meaning
 * given to them lies with the code that reads them.
 */
package com.huawei.db.migration.database.bo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * contains finder pattern, replacement pattern, alternate pattern and constraint flag and other method
 */

public class QueryPatternsBO implements IQueryPatternsBO {
    // type name
    private String name;
    // type finder pattern
    private String finderPattern;
    // replacement pattern
    private String replacementPattern;
    // alternate replacement pattern
    private String alternateReplacementPattern;
    // do constraint flag
    private boolean constraintFlag;
    // constraint pattern
    private String constraintPattern;
    // constraint pattern input
    private String constraintInput;
    // exclude pattern
    private List<String> excludePattern;
    // constraint List
    private List<String> constraintList;
    // replacementMapAtt for attribute
    private Map<String, String> replacementMapAtt;

    /**
     * default constructor
     */
    public QueryPatternsBO() {
        // The exclude and constraint lists start empty and the map starts as an insertion-ordered
        // LinkedHashMap, so readers can iterate them without a null check unless a setter later
        // passes null.
        excludePattern = new ArrayList<>(10);
        constraintList = new ArrayList<>(10);
        replacementMapAtt = new LinkedHashMap<>(10);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getFinderPattern() {
        return finderPattern;
    }

    @Override
    public void setFinderPattern(String finderPattern) {
        this.finderPattern = finderPattern;
    }

    @Override
    public String getReplacementPattern() {
        return this.replacementPattern;
    }

    @Override
    public void setReplacementPattern(String replacementPattern) {
        this.replacementPattern = replacementPattern;
    }

    @Override
    public String getAlternateReplacementPattern() {
        return alternateReplacementPattern;
    }

    @Override
    public void setAlternateReplacementPattern(String alternateReplacementPattern) {
        this.alternateReplacementPattern = alternateReplacementPattern;
    }

    /**
     * Returns false unless setConstraintFlag(true) has been called, since a boolean field defaults
     * to false.
     */
    @Override
    public boolean isConstraintFlag() {
        return this.constraintFlag;
    }

    @Override
    public void setConstraintFlag(boolean constraintFlag) {
        this.constraintFlag = constraintFlag;
    }

    @Override
    public List<String> getConstraintList() {
        return this.constraintList;
    }

    @Override
    public void setConstraintList(List<String> constraintList) {
        this.constraintList = constraintList;
    }

    /**
     * Hands back the live map, so puts made through it are kept by this object, and entries come
     * back in the order they were first inserted.
     */
    @Override
    public Map<String, String> getReplacementMapAtt() {
        return this.replacementMapAtt;
    }

    @Override
    public void setReplacementMapAtt(Map<String, String> replacementMapAtt) {
        this.replacementMapAtt = replacementMapAtt;
    }

    @Override
    public List<String> getExcludePattern() {
        return excludePattern;
    }

    /**
     * Stores the given list by reference, so later changes the caller makes to it show through
     * getExcludePattern.
     */
    @Override
    public void setExcludePattern(List<String> excludePattern) {
        this.excludePattern = excludePattern;
    }

    /**
     * constraintInput is independent of constraintPattern; setting one does not set the other.
     */
    @Override
    public String getConstraintInput() {
        return this.constraintInput;
    }

    @Override
    public void setConstraintInput(String constraintInput) {
        this.constraintInput = constraintInput;
    }

    /**
     * Returns null until setConstraintPattern is called, since the constructor leaves all string
     * fields unset.
     */
    @Override
    public String getConstraintPattern() {
        return constraintPattern;
    }

    @Override
    public void setConstraintPattern(String constraintPattern) {
        this.constraintPattern = constraintPattern;
    }

}
