package test.mysqltest;

/**
 * Settings shared by every screen: the server the app talks to, the connect flags that
 * MyConnector raises, the rights of the user who logged in and the texts of their toasts.
 */
public class ConstantUtil {
	// The "directory" server that answers LOGIN_INIT; it runs on this machine.
	public static String INIT_SERVER_ADDRESS = "127.0.0.1";
	public static int INIT_SERVER_PORT = 8899;
	// The server in use: LOGIN_INIT may point it elsewhere.
	public static String SERVER_ADDRESS = INIT_SERVER_ADDRESS;
	public static int SERVER_PORT = INIT_SERVER_PORT;

	// Set to 1 by MyConnector when a connection fails; the caller resets them to 0.
	public static int IF_CONNECT_UNABLE = 0;
	public static int IF_CONNECT_TIMEOUT = 0;
	public static final String CONNECT_UNABLE_STR = "无法连接服务器，请检查网络！";
	public static final String CONNECT_TIMEOUT_STR = "连接服务器超时，请稍后再试！";

	// The rights codes of the user, checked with indexOf.
	public static String USER_FUNPURVIEW_STR = "";
	public static final String USER_FUNPURVIEW_NOT = "您没有该功能的权限！";

	// The trial account, which logs in on the initial server without LOGIN_INIT.
	public static final String TEST_USER = "trialuser";

	// Separator of the fields in a reply row, as a regex.
	public static final String split_str = "\\|";

	// First year of the year spinners.
	public static final int start_year = 2010;
}
