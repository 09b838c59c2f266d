/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package test.mysqltest;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="test.mysqltest.permission.JPUSH_MESSAGE";
    }
}
