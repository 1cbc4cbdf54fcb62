package com.huawei.db.migration.database.bo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * contains splitter pattern,final replacement pattern, migration tool input and other method for splitter
 * pattern
 */

public class QuerySplitterPatternsBO implements IQuerySplitterPatternsBO {
    // name of type
    private String name;
    // pattern for splitting query pattern
    private String splitterPattern;
    // pattern for replacing splitter pattern
    private String finalReplacementPattern;
    // input for migration tool
    private String migrationToolInput;
    // output check pattern for splitter
    private List<String> outputCheck;
    // attribute for replacing values of a type
    private Map<String, String> splitterMapAtt;

    /**
     * Default Constructor
     */
    public QuerySplitterPatternsBO() {
        // The check list and map start empty; the strings start null.
        outputCheck = new ArrayList<>(10);
        // Insertion order of splitter attributes is kept by LinkedHashMap.
        splitterMapAtt = new LinkedHashMap<>(10);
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
    public String getSplitterPattern() {
        return splitterPattern;
    }

    @Override
    public void setSplitterPattern(String splitterPattern) {
        this.splitterPattern = splitterPattern;
    }

    @Override
    public String getFinalReplacementPattern() {
        return finalReplacementPattern;
    }

    @Override
    public void setFinalReplacementPattern(String finalReplacementPattern) {
        this.finalReplacementPattern = finalReplacementPattern;
    }

    @Override
    public String getMigrationToolInput() {
        return migrationToolInput;
    }

    @Override
    public void setMigrationToolInput(String migrationToolInput) {
        this.migrationToolInput = migrationToolInput;
    }

    @Override
    public Map<String, String> getSplitterMapAtt() {
        return splitterMapAtt;
    }

    @Override
    public void setSplitterMapAtt(Map<String, String> splitterMapAtt) {
        this.splitterMapAtt = splitterMapAtt;
    }

    /**
     * The lower-case "o" in this name matches the interface method and has to stay the same on
     * both sides.
     */
    @Override
    public List<String> getoutputCheckList() {
        return this.outputCheck;
    }

    /**
     * The value named outputReplace is stored as outputCheck, and it is the same list object that
     * getoutputCheckList returns.
     */
    @Override
    public void setOutputCheckList(List<String> outputReplace) {
        this.outputCheck = outputReplace;
    }

}
