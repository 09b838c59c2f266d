// Stand-in server (see StubServer): registration of a new user and company (port 7999).
package stubs.server;

import java.security.SecureRandom;

public class RegisterCommands {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String NAME_TAKEN = "该用户名已被注册，请更换用户名";

	public static void register(final StubServer server) {
		// The SMS code: a new six-digit code per request, kept per phone.
		server.on("GETCHECKCODE", (phone, out) -> {
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			server.update("MERGE INTO check_code (mobile_phone, code) KEY (mobile_phone) VALUES (?, ?)", phone, code);
			out.writeUTF(code);
		});
		// One character when the name is free, else the message the client shows.
		server.on("JUDGEIFSAMEUSERNAME", (userName, out) ->
				out.writeUTF(taken(server, userName) ? NAME_TAKEN : "1"));
		// userName,corpEmail,password,mobilePhone,corpName (the name of the company may hold commas).
		// The new user has no rights yet.
		server.on("SAVEREGINFO", (params, out) -> {
			String[] p = params.split(",", 5);
			if (p.length < 5) {
				out.writeUTF("注册资料不完整");
			} else if (taken(server, p[0])) {
				out.writeUTF(NAME_TAKEN);
			} else {
				server.update("INSERT INTO users (user_name, pass_word, corp_name, corp_email, mobile_phone, fun_purview)"
						+ " VALUES (?, ?, ?, ?, ?, '')", p[0], p[2], p[4], p[1], p[3]);
				out.writeUTF("1");
			}
		});
		// backupPhone,userName,corpName: recorded; the client reads no reply.
		server.on("GETUSERREGINFO", (params, out) -> {
			String[] p = params.split(",", 3);
			if (p.length == 3) {
				server.update("INSERT INTO reg_info_copy (backup_phone, user_name, corp_name) VALUES (?, ?, ?)",
						p[0], p[1], p[2]);
			}
		});
	}

	private static boolean taken(StubServer server, String userName) throws Exception {
		return server.value("SELECT user_name FROM users WHERE user_name = ?", userName) != null;
	}
}
