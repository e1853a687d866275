// Stand-in for AllenVersionChecker v2 (not served by any registry here): the library's own update dialog data, never built here.
package com.allenliu.versionchecklib.v2.builder;

public class UIData {
}
