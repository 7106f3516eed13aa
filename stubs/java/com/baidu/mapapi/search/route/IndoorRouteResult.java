// Stand-in for the Baidu map SDK: a route search result kind the app never asks for (only driving
// routes are searched), so nothing makes one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
