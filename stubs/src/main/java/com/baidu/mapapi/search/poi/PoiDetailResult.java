package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu Search SDK's place detail result (the app never asks for one). */
public class PoiDetailResult extends SearchResult {
}
