// Stand-in server (see StubServer): login and the user's rights.
package stubs.server;

public class LoginCommands {

	public static void register(final StubServer server) {
		// The server that holds the user's data: this one.
		server.on("LOGIN_INIT", (userName, out) -> {
			Object known = server.value("SELECT user_name FROM users WHERE user_name = ?", userName);
			out.writeUTF(known == null ? "" : server.host() + "," + server.port());
		});
		server.on("LOGIN", (params, out) -> {
			int bar = params.indexOf('|');
			String userName = bar < 0 ? params : params.substring(0, bar);
			String passWord = bar < 0 ? "" : params.substring(bar + 1);
			Object rights = server.value("SELECT fun_purview FROM users WHERE user_name = ? AND pass_word = ?",
					userName, passWord);
			if (rights != null) {
				out.writeUTF("<#LOGIN_SUCCESS#>" + rights);
			} else if (server.value("SELECT user_name FROM users WHERE user_name = ?", userName) != null) {
				out.writeUTF("<#LOGIN_FAIL#>密码错误！");
			} else {
				out.writeUTF("<#LOGIN_FAIL#>用户名不存在！");
			}
		});
		// Registers the user's phone for push messages; the client reads no reply.
		server.on("REGMOBILEUSER", (userName, out) ->
				server.update("MERGE INTO mobile_user (user_name) KEY (user_name) VALUES (?)", userName));
		server.on("GETUSERFUNPURVIEW", (userName, out) -> {
			Object rights = server.value("SELECT fun_purview FROM users WHERE user_name = ?", userName);
			out.writeUTF(rights == null ? "" : rights.toString());
		});
	}
}
