/*
 * Holds the index and constraint details gathered for one table definition as plain mutable state
 * behind IIndexConstraintsBO. The constructor creates every map and list up front, so callers can
 * add to them through the getters without first calling a setter. The string fields start as null
 * and the primary-key flag as false. Nothing links the fields to one another, so keeping them
 * consistent is up to the caller.
 */
package com.huawei.db.migration.database.bo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * contains primary key, indexMap, primaryIndex, indexList, columnArrays, extraKeywords and other
 * method for use of IndexConstraintsBO
 */

public class IndexConstraintsBO implements IIndexConstraintsBO {
    // defining isPrimaryKey in DDL
    private boolean isPrimaryKey;
    // defining primary key in DDL
    private String primaryKeyCols;
    // meant to set primary index
    private String primaryIndex;
    // meant to set primary index
    private String primaryICreation;
    // meant to set table index map from DDL
    private Map<String, String> indexMap;
    // meant to set table column index from DDL
    private Map<String, String> colIndexMap;
    // meant to set unique index from DDL
    private List<String> uniqueList;
    // available in DDL
    private String onCommitRows;
    // table unique index
    private List<String> uniqueIndexList;
    // table index
    private List<String> indexList;
    // existing column Array in same table
    private List<String> columnArrays;
    // table keywords
    private String extraKeywords;

    /**
     * Both maps are LinkedHashMaps, so iteration follows insertion order, and the lists start
     * empty rather than null. The 10 is only an initial capacity and sets no upper bound.
     */
    public IndexConstraintsBO() {
        indexMap = new LinkedHashMap<>(10);
        colIndexMap = new LinkedHashMap<>(10);
        uniqueList = new ArrayList<>(10);
        uniqueIndexList = new ArrayList<>(10);
        indexList = new ArrayList<>(10);
        columnArrays = new ArrayList<>(10);
    }

    @Override
    public String getPrimaryKeyCols() {
        return this.primaryKeyCols;
    }

    @Override
    public void setPrimaryKeyCols(String primaryKeyCols) {
        this.primaryKeyCols = primaryKeyCols;
    }

    @Override
    public boolean isPrimaryKey() {
        return this.isPrimaryKey;
    }

    /**
     * Sets only the flag and leaves primaryKeyCols as it was, so a true flag with null columns is
     * possible.
     */
    @Override
    public void setPrimaryKey(boolean isPrimKey) {
        this.isPrimaryKey = isPrimKey;
    }

    @Override
    public String getPrimaryIndex() {
        return this.primaryIndex;
    }

    @Override
    public void setPrimaryIndex(String primaryIndex) {
        this.primaryIndex = primaryIndex;
    }

    /**
     * Returns the stored map itself, not a copy, so entries a caller adds or removes change this
     * object.
     */
    @Override
    public Map<String, String> getColIndexMap() {
        return this.colIndexMap;
    }

    /**
     * Replaces the stored reference outright; passing null makes later getColIndexMap calls return
     * null instead of the empty map built by the constructor.
     */
    @Override
    public void setColIndexMap(Map<String, String> colIndexMap) {
        this.colIndexMap = colIndexMap;
    }

    @Override
    public Map<String, String> getIndexMap() {
        return this.indexMap;
    }

    @Override
    public void setIndexMap(Map<String, String> indexMap) {
        this.indexMap = indexMap;
    }

    @Override
    public List<String> getUniqueList() {
        return this.uniqueList;
    }

    @Override
    public void setUniqueList(List<String> uniqueList) {
        this.uniqueList = uniqueList;
    }

    @Override
    public List<String> getUniqueIndexList() {
        return this.uniqueIndexList;
    }

    @Override
    public void setUniqueIndexList(List<String> uniqueIndexList) {
        this.uniqueIndexList = uniqueIndexList;
    }

    @Override
    public List<String> getIndexList() {
        return this.indexList;
    }

    /**
     * Follows the same replace-by-reference rule as the other collection setters: the list handed
     * in becomes shared with the caller.
     */
    @Override
    public void setIndexList(List<String> indexList) {
        this.indexList = indexList;
    }

    @Override
    public List<String> getColumnArrays() {
        return this.columnArrays;
    }

    @Override
    public void setColumnArrays(List<String> columnArrays) {
        this.columnArrays = columnArrays;
    }

    @Override
    public String getExtraKeywords() {
        return extraKeywords;
    }

    @Override
    public void setExtraKeywords(String extraKeywords) {
        this.extraKeywords = extraKeywords;
    }

    /**
     * Returns null until setOnCommitRows is called, because the constructor does not set it.
     */
    @Override
    public String getOnCommitRows() {
        return onCommitRows;
    }

    @Override
    public void setOnCommitRows(String onCommitRows) {
        this.onCommitRows = onCommitRows;
    }

    @Override
    public String getPrimaryICreation() {
        return this.primaryICreation;
    }

    @Override
    public void setPrimaryICreation(String primaryICreation) {
        this.primaryICreation = primaryICreation;
    }

}
