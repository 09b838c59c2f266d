/*
 * A single static helper that formats the device's current date in its default time zone.
 */
package test.mysqltest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SysUtil {
	// Today as yyyy-MM-dd.
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
