// Stand-in server (see StubServer): contract functions, contract lists and details, projects.
package stubs.server;

import java.io.DataOutputStream;
import java.util.List;

public class ContractCommands {

	/** How many contracts the recent-contract list holds. */
	static final int RECENT_COUNT = 10;

	public static void register(final StubServer server) {
		// "userId:type" (sale or buy): the functions of that type, each with the right it needs.
		server.on("CONTRACT_FUN", (params, out) -> server.list(out,
				"SELECT fun_id, curr_lan, fun_name FROM contract_fun WHERE fun_type = ? ORDER BY sort_no",
				after(params, ':')));
		// "userId:contractType": the projects having main contracts of that kind, after "all" (id 0).
		server.on("SPINNERPROJECT_LIST", (params, out) -> CommonCommands.listAfterAll(server, out, "0", "全部项目",
				"SELECT p.project_id, p.project_name FROM project p WHERE EXISTS (SELECT 1 FROM contract c"
						+ " WHERE c.project_id = p.project_id AND c.kind_id = ? AND c.main_contract_id IS NULL)"
						+ " ORDER BY p.project_id", after(params, ':')));
		// "projectId:contractType": the main contracts of that kind in that project (0: all projects).
		server.on("CONTRACTINFO_LIST", (params, out) -> {
			int projectId = StubServer.id(before(params, ':'));
			server.list(out, "SELECT contract_id, contract_code, contract_name, kind_id FROM contract"
					+ " WHERE kind_id = ? AND (project_id = ? OR ? = 0) AND main_contract_id IS NULL"
					+ " ORDER BY contract_code", after(params, ':'), projectId, projectId);
		});
		server.on("RECENTCONTRACT_LIST", (userId, out) -> server.list(out,
				"SELECT contract_id, subscribe_date, contract_code, contract_name, kind_id FROM contract"
						+ " WHERE main_contract_id IS NULL ORDER BY subscribe_date DESC, contract_id DESC LIMIT ?",
				RECENT_COUNT));

		// The contract detail chain; each takes the contract id.
		server.on("CONTRACT_DETAIL", (contractId, out) -> {
			List<Object[]> rows = server.query("SELECT c.contract_id, c.contract_name, c.contract_sum,"
					+ " f.side_name, s.side_name, c.subscribe_date FROM contract c"
					+ " JOIN side f ON f.side_id = c.first_side_id JOIN side s ON s.side_id = c.second_side_id"
					+ " WHERE c.contract_id = ?", StubServer.id(contractId));
			out.writeUTF(rows.isEmpty() ? "" : StubServer.row(rows.get(0)));
		});
		server.on("ADDCONTRACT_LIST", (contractId, out) -> server.list(out,
				"SELECT contract_id, contract_code, contract_sum, contract_name FROM contract"
						+ " WHERE main_contract_id = ? ORDER BY subscribe_date, contract_id", StubServer.id(contractId)));
		server.on("WORKDEMEND_LIST", (contractId, out) -> server.list(out,
				"SELECT work_id, work_code, work_name FROM work_demand WHERE contract_id = ? ORDER BY work_id",
				StubServer.id(contractId)));
		server.on("EQUIPDEMEND_LIST", (contractId, out) -> demands(server, out, contractId, "equip"));
		server.on("MATERIALDEMEND_LIST", (contractId, out) -> demands(server, out, contractId, "material"));
		server.on("CONTRACTRETURN_LIST", (contractId, out) -> server.list(out,
				"SELECT fact_id, fact_date, fact_sum, return_corp FROM contract_return WHERE contract_id = ?"
						+ " ORDER BY fact_date, fact_id", StubServer.id(contractId)));
		server.on("CONTRACTINVOICE_LIST", (contractId, out) -> server.list(out,
				"SELECT invoice_id, invoice_date, invoice_sum, invoice_name FROM contract_invoice"
						+ " WHERE contract_id = ? ORDER BY invoice_date, invoice_id", StubServer.id(contractId)));

		// Projects.
		server.on("PROJECT_LIST", (userId, out) -> server.list(out,
				"SELECT project_id, project_code, project_name FROM project ORDER BY project_id"));
		// "userId,queryText,1": the projects whose name holds queryText (which may hold commas).
		server.on("QUERYPROJECT_LIST", (params, out) -> {
			int first = params.indexOf(',');
			int last = params.lastIndexOf(',');
			String queryText = first < last ? params.substring(first + 1, last) : "";
			server.list(out, "SELECT project_id, project_code, project_name FROM project"
					+ " WHERE LOCATE(?, project_name) > 0 OR ? = '' ORDER BY project_id", queryText, queryText);
		});
		server.on("PROJECT_DETAIL", (projectId, out) -> {
			List<Object[]> rows = server.query("SELECT project_code, project_name, invest_sum, project_type"
					+ " FROM project WHERE project_id = ?", StubServer.id(projectId));
			out.writeUTF(rows.isEmpty() ? "" : StubServer.row(rows.get(0)));
		});
		server.on("CONTRACT_LIST", (projectId, out) -> server.list(out,
				"SELECT contract_id, contract_code, contract_name, kind_id FROM contract"
						+ " WHERE project_id = ? AND main_contract_id IS NULL ORDER BY contract_code", StubServer.id(projectId)));
		server.on("PROJECTPERSON_LIST", (projectId, out) -> server.list(out,
				"SELECT user_id, role_name, person_name FROM project_person WHERE project_id = ? ORDER BY user_id", StubServer.id(projectId)));
	}

	/** Equipment or material demanded by a contract, with each line's sum. */
	private static void demands(StubServer server, DataOutputStream out, String contractId, String kind)
			throws Exception {
		server.list(out, "SELECT demand_id, good_name, unit_price, indent_num, indent_unit, unit_price * indent_num"
				+ " FROM demand WHERE contract_id = ? AND demand_kind = ? ORDER BY demand_id", StubServer.id(contractId), kind);
	}

	private static String before(String params, char sep) {
		int i = params.indexOf(sep);
		return i < 0 ? params : params.substring(0, i);
	}

	private static String after(String params, char sep) {
		return params.substring(params.indexOf(sep) + 1);
	}
}
