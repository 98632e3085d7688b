// Stand-in for OkGo's HttpParams, a small replacement written from this app's callers
// (PayActivity only constructs one).
package com.lzy.okgo.model;

public class HttpParams {
}
