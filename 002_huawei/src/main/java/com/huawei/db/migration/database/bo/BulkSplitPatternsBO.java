package com.huawei.db.migration.database.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * contains finder-pattern, exclude-pattern and other method for bulk spliitter pattern
 */

public class BulkSplitPatternsBO implements IBulkSplitPatternsBO {
    // name of type
    private String name;
    // finder pattern for type
    private String finderPattern;
    // pattern which needs to be excluded from that type
    private List<String> excludePattern;

    public BulkSplitPatternsBO() {
        // The exclude list starts empty, not null, so a new object can be checked or added to at
        // once. The setter stores the caller's list itself, so later changes to that list show
        // here, and a null passed in stays null.
        excludePattern = new ArrayList<>(10);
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
        return this.finderPattern;
    }

    @Override
    public void setFinderPattern(String finderPattern) {
        this.finderPattern = finderPattern;
    }

    @Override
    public List<String> getExcludePattern() {
        return this.excludePattern;
    }

    @Override
    public void setExcludePattern(List<String> excludePattern) {
        this.excludePattern = excludePattern;
    }
}
