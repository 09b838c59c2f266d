/*
 * Each check uses String.matches, which must match the whole string, so empty input fails every
 * check; lengths are left to callers, such as the password screen's 6-18 rule.
 */
package test.mysqltest;

/** The checks of the registration and settings forms. */
public class PatternMatcher {

	public static boolean isMobileNO(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}

	public static boolean isUserName(String userName) {
		return userName.matches("[A-Za-z0-9]+");
	}

	public static boolean isPassWord(String passWord) {
		return passWord.matches("[A-Za-z0-9]+");
	}

	public static boolean isEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isPositiveInteger(String number) {
		return number.matches("[1-9]\\d*");
	}
}
