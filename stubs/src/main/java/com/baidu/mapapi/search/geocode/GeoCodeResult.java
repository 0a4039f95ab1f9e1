package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/** Stand-in for the Baidu Search SDK's address-to-position result (the app never asks for one). */
public class GeoCodeResult extends SearchResult {
}
