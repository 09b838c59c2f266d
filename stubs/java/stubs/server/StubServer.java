// Stand-in for the app's server, which the project lacks. It speaks the app's socket protocol
// (each request one writeUTF "<#TAG#>params"; replies readInt/readUTF rows whose fields are joined
// with "|", the separator ConstantUtil.split_str matches) and answers every command from its own
// H2 database, made at its start from schema.sql and seed.sql beside it.
package stubs.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** One command: reads its parameters and writes its reply, if any. */
	public interface Command {
		void run(String params, DataOutputStream out) throws Exception;
	}

	private static final AtomicInteger DATABASES = new AtomicInteger();
	private static final Pattern REQUEST = Pattern.compile("<#(\\w+)#>(.*)", Pattern.DOTALL);

	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final Connection db;
	private final String host;
	private int port;
	private final int regPort;

	/** A server on host:port (0 for a free port) that also listens on regPort for registration. */
	public StubServer(String host, int port, int regPort) throws SQLException {
		this.host = host;
		this.port = port;
		this.regPort = regPort;
		db = DriverManager.getConnection("jdbc:h2:mem:stub" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
		resetData();
		LoginCommands.register(this);
		ContractStatCommands.register(this);
		ArchiveCommands.register(this);
		MainStatCommands.register(this);
		SettingsCommands.register(this);
		RegisterCommands.register(this);
		GatheringCommands.register(this);
		GoodsCommands.register(this);
		ContractCommands.register(this);
		ArrearsCommands.register(this);
		CommonCommands.register(this);
		// MyConnector.sayBye's goodbye before it closes the connection; the client reads no reply.
		on("USER_LOGOUT", (params, out) -> { });
	}

	public void on(String tag, Command command) {
		commands.put(tag, command);
	}

	public String host() {
		return host;
	}

	public int port() {
		return port;
	}

	/** Makes the database anew from schema.sql and seed.sql. */
	public synchronized void resetData() throws SQLException {
		try (Statement st = db.createStatement()) {
			st.execute("DROP ALL OBJECTS");
			st.execute("RUNSCRIPT FROM 'classpath:/stubs/server/schema.sql' CHARSET 'UTF-8'");
			st.execute("RUNSCRIPT FROM 'classpath:/stubs/server/seed.sql' CHARSET 'UTF-8'");
		}
	}

	public void start() throws IOException {
		ServerSocket main = listen(port);
		port = main.getLocalPort();
		if (regPort != port) {
			listen(regPort);
		}
	}

	public void stop() {
		for (ServerSocket s : listeners) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		listeners.clear();
	}

	private ServerSocket listen(int listenPort) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(host), listenPort));
		listeners.add(server);
		Thread accept = new Thread("stub-accept-" + listenPort) {
			public void run() {
				while (!server.isClosed()) {
					try {
						serve(server.accept());
					} catch (IOException e) {
						// the listener was closed
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	// Reads commands on one connection until the client closes it.
	private void serve(final Socket socket) {
		Thread t = new Thread("stub-conn") {
			public void run() {
				try (Socket s = socket) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					DataOutputStream out = new DataOutputStream(s.getOutputStream());
					while (true) {
						String request = in.readUTF();
						Matcher m = REQUEST.matcher(request);
						Command command = m.matches() ? commands.get(m.group(1)) : null;
						if (command == null) {
							System.out.println("stub server: no reply to " + request);
							continue;
						}
						command.run(m.group(2), out);
						out.flush();
					}
				} catch (EOFException e) {
					// the client is done
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	// ---- the database, for the commands ----

	public synchronized List<Object[]> query(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			List<Object[]> rows = new ArrayList<Object[]>();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			return rows;
		}
	}

	/** The first column of the first row, or null when there is none. */
	public Object value(String sql, Object... args) throws SQLException {
		List<Object[]> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	public synchronized int update(String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(sql, args)) {
			return ps.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object... args) throws SQLException {
		PreparedStatement ps = db.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}

	// ---- replies ----

	/** One reply row: the fields joined with "|"; amounts with two decimals, null as "". */
	public static String row(Object... fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append('|');
			}
			Object f = fields[i];
			if (f instanceof BigDecimal) {
				f = ((BigDecimal) f).setScale(2, RoundingMode.HALF_UP).toPlainString();
			}
			sb.append(f == null ? "" : f);
		}
		return sb.toString();
	}

	/** A list reply: the count, then each row of the query as one row. */
	public void list(DataOutputStream out, String sql, Object... args) throws Exception {
		List<Object[]> rows = query(sql, args);
		out.writeInt(rows.size());
		for (Object[] r : rows) {
			out.writeUTF(row(r));
		}
	}

	/**
	 * A header reply: the first row of the query, always with its n fields, each empty one (and every
	 * one when no row matches) as "-", since the client reads every field without a check.
	 */
	public void header(DataOutputStream out, int n, String sql, Object... args) throws Exception {
		List<Object[]> rows = query(sql, args);
		Object[] fields = new Object[n];
		for (int i = 0; i < n; i++) {
			Object f = rows.isEmpty() ? null : rows.get(0)[i];
			fields[i] = f == null || f.toString().isEmpty() ? "-" : f;
		}
		out.writeUTF(row(fields));
	}

	/** The id the client sent ("null" when its extra was missing); -1, which matches nothing, if not a number. */
	public static int id(String param) {
		try {
			return Integer.parseInt(param.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Starts the stand-in alone: -Dstub.host, -Dstub.port and -Dstub.regPort override the defaults. */
	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(System.getProperty("stub.host", "127.0.0.1"),
				Integer.getInteger("stub.port", 8899), Integer.getInteger("stub.regPort", 7999));
		server.start();
		System.out.println("stub server listening on " + server.host() + ":" + server.port()
				+ " and " + server.regPort);
		Thread.currentThread().join();
	}
}
