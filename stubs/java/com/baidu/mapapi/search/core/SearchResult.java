/*
 * Stand-in for the Baidu Search SDK's SearchResult (com.baidu.mapapi.search.core), not rebuilt:
 * the error field that every search result carries.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
