// Stand-in for the yzq zxinglibrary, written for this app: the extra names of the scanner screen.
package com.yzq.zxinglibrary.common;

public class Constant {
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
    public static final String CODED_CONTENT = "codedContent";
}
