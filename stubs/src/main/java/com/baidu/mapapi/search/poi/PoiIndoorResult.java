package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu Search SDK's indoor place result (the app never asks for one). */
public class PoiIndoorResult extends SearchResult {
}
