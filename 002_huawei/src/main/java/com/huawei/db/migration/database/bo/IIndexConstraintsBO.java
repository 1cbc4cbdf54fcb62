package com.huawei.db.migration.database.bo;

import java.util.List;
import java.util.Map;

/**
 * contains primary key, indexMap, primaryIndex, indexList, columnArrays, extraKeywords and other
 * method for use of IndexConstraintsBO
 */

public interface IIndexConstraintsBO {
    /**
     * interface for getPrimaryKeyCols.
     * 
     * @return returns the primaryKeyCols value
     */
    String getPrimaryKeyCols();

    /**
     * interface for setPrimaryKeyCols.
     * 
     * @param primaryKeyCols table primary keys
     */
    void setPrimaryKeyCols(String primaryKeyCols);

    /**
     * interface for isPrimaryKey.
     * 
     * @return returns with or without primary key value
     */
    boolean isPrimaryKey();

    /**
     * interface for setPrimaryKey.
     * 
     * @param isPrimKey with or without primary key value
     */
    void setPrimaryKey(boolean isPrimKey);

    /**
     * interface for getPrimaryIndex.
     * 
     * @return returns the primaryIndex value
     */
    String getPrimaryIndex();

    /**
     * interface for setPrimaryIndex.
     * 
     * @param primaryIndex primary indexes
     */
    void setPrimaryIndex(String primaryIndex);

    /**
     * interface for getPrimaryICreation.
     * 
     * @return returns the primaryICreation value
     */
    String getPrimaryICreation();

    /**
     * interface for setPrimaryICreation.
     * 
     * @param primaryICreation primary indexes
     */
    void setPrimaryICreation(String primaryICreation);

    /**
     * interface for getColIndexMap.
     * 
     * @return returns the colIndexMap value
     */
    Map<String, String> getColIndexMap();

    /**
     * interface for setColIndexMap.
     * 
     * @param colIndexMap table index colIndexMap
     */
    void setColIndexMap(Map<String, String> colIndexMap);

    /**
     * interface for getIndexMap.
     * 
     * @return returns the indexMap value
     */
    Map<String, String> getIndexMap();

    /**
     * interface for setIndexMap.
     * 
     * @param indexMap table index indexMap
     */
    void setIndexMap(Map<String, String> indexMap);

    /**
     * interface for getUniqueList.
     * 
     * @return returns the uniqueList value
     */
    List<String> getUniqueList();

    /**
     * interface for setUniqueList.
     * 
     * @param uniqueList table index uniqueList
     */
    void setUniqueList(List<String> uniqueList);

    /**
     * interface for getUniqueIndexList.
     * 
     * @return returns the uniqueIndexList value
     */
    List<String> getUniqueIndexList();

    /**
     * interface for setUniqueIndexList.
     * 
     * @param uniqueIndexList table unique indexes
     */
    void setUniqueIndexList(List<String> uniqueIndexList);

    /**
     * interface for getIndexList.
     * 
     * @return returns the indexList value
     */
    List<String> getIndexList();

    /**
     * interface for setIndexList.
     * 
     * @param indexList table indexes
     */
    void setIndexList(List<String> indexList);

    /**
     * interface for getColumnArrays.
     * 
     * @return returns the columnArrays value
     */
    List<String> getColumnArrays();

    /**
     * interface for setColumnArrays.
     * 
     * @param columnArrays table indexes
     */
    void setColumnArrays(List<String> columnArrays);

    /**
     * interface for getExtraKeywords.
     * 
     * @return returns the extraKeywords value
     */
    String getExtraKeywords();

    /**
     * interface for setExtraKeywords.
     * 
     * @param extraKeywords in DDL
     */
    void setExtraKeywords(String extraKeywords);

    /**
     * interface for getOnCommitRows.
     * 
     * @return returns the onCommitRows value
     */
    String getOnCommitRows();

    /**
     * interface for setOnCommitRows.
     * 
     * @param onCommitRows in DDL
     */
    void setOnCommitRows(String onCommitRows);

}
