// Stand-in server (see StubServer): the spinner lists that several groups of screens share.
package stubs.server;

import java.io.DataOutputStream;
import java.util.List;

public class CommonCommands {

	public static void register(final StubServer server) {
		// Customers, after an "all customers" entry (id 0).
		server.on("SPINNERFIRSTSIDE_LIST", (userId, out) -> listAfterAll(server, out, "0", "全部客户",
				"SELECT side_id, side_name FROM side WHERE side_kind = 'first' ORDER BY side_id"));
		// The kinds of sale contracts, after an "all kinds" entry (id 0).
		server.on("SPINNERCONTRACTTYPE_LIST", (userId, out) -> listAfterAll(server, out, "0", "全部类型",
				"SELECT kind_id, kind_name FROM contract_kind WHERE sale_or_buy = 'sale' ORDER BY kind_id"));
		// The projects, for the goods and archive screens.
		server.on("GOODARRIVEPROJECT_LIST", (userId, out) -> server.list(out,
				"SELECT project_id, project_name FROM project ORDER BY project_id"));
	}

	/** A spinner list whose first entry stands for all the others. */
	static void listAfterAll(StubServer server, DataOutputStream out, String allId, String allName,
			String sql, Object... args) throws Exception {
		List<Object[]> rows = server.query(sql, args);
		out.writeInt(rows.size() + 1);
		out.writeUTF(StubServer.row(allId, allName));
		for (Object[] r : rows) {
			out.writeUTF(StubServer.row(r));
		}
	}
}
