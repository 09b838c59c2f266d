// Stand-in server (see StubServer): the six MainStat dashboards of the first page's radar.
package stubs.server;

import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.util.List;

/**
 * Every figure comes from the project, contract, contract_return and contract_invoice tables.
 * A contract's sum includes its supplementary contracts; the lists show main contracts only.
 * Requests end with the user id, which the screens send as "null": it is ignored.
 */
public class MainStatCommands {

	// A main contract's sum with its supplementary contracts, what was received/paid and invoiced.
	private static final String TOTAL = "(c.contract_sum + COALESCE((SELECT SUM(s.contract_sum) FROM contract s"
			+ " WHERE s.main_contract_id = c.contract_id), 0))";
	private static final String RETURNED = "COALESCE((SELECT SUM(r.fact_sum) FROM contract_return r"
			+ " WHERE r.contract_id = c.contract_id), 0)";
	private static final String INVOICED = "COALESCE((SELECT SUM(i.invoice_sum) FROM contract_invoice i"
			+ " WHERE i.contract_id = c.contract_id), 0)";
	private static final String SIDE = " JOIN contract_kind k ON k.kind_id = c.kind_id AND k.sale_or_buy = ?";

	public static void register(final StubServer server) {
		// start,end,sort,user: the projects begun in the range, by begin date.
		server.on("MAINSTATONE_LIST", (params, out) -> {
			String[] p = params.split(",", -1);
			String dir = order(p[2]);
			// Each with its sale contracts' sum (supplementary contracts included), what was received
			// and what is still to be received on them, and what was invoiced.
			server.list(out, "SELECT project_id, project_code, project_name, project_type, sold, received,"
					+ " sold - received, invoiced FROM (SELECT p.*,"
					+ " (SELECT COALESCE(SUM(c.contract_sum), 0) FROM contract c" + SIDE
					+ " WHERE c.project_id = p.project_id) sold,"
					+ " (SELECT COALESCE(SUM(r.fact_sum), 0) FROM contract_return r JOIN contract c"
					+ " ON c.contract_id = r.contract_id" + SIDE + " WHERE c.project_id = p.project_id) received,"
					+ " (SELECT COALESCE(SUM(i.invoice_sum), 0) FROM contract_invoice i JOIN contract c"
					+ " ON c.contract_id = i.contract_id" + SIDE + " WHERE c.project_id = p.project_id) invoiced"
					+ " FROM project p WHERE p.begin_date BETWEEN ? AND ?)"
					+ " ORDER BY begin_date " + dir + ", project_id " + dir,
					"sale", "sale", "sale", p[0], p[1]);
			// The projects begun in the range, how many of them are finished, and that share.
			Object[] t = server.query("SELECT COUNT(*), COUNT(CASE WHEN finished THEN 1 END) FROM project"
					+ " WHERE begin_date BETWEEN ? AND ?", p[0], p[1]).get(0);
			out.writeUTF(StubServer.row(t[0], t[1], rate(t[1], t[0])));
		});
		// start,end,sort,user: the main sale or buy contracts signed in the range, with what was
		// invoiced on each; both reply the same totals for sale and buy.
		server.on("MAINSTATTWO_SALELIST", (params, out) -> contractsSigned(server, out, params, "sale"));
		server.on("MAINSTATTWO_BUYLIST", (params, out) -> contractsSigned(server, out, params, "buy"));
		// type,sort,user: what is still to be received / paid on the contracts due by today (1),
		// within 7 days (2), within 30 days (3) or at any time (4, custom: no dates are sent).
		server.on("MAINSTATTHREE_LIST", (params, out) -> outstanding(server, out, params, "sale"));
		server.on("MAINSTATFOUR_LIST", (params, out) -> outstanding(server, out, params, "buy"));
		// start,end,sort,user: the buy contracts paid / sale contracts paid for in the range.
		server.on("MAINSTATFIVE_LIST", (params, out) -> returnsInRange(server, out, params, "buy"));
		server.on("MAINSTATSIX_LIST", (params, out) -> returnsInRange(server, out, params, "sale"));
	}

	/** The client sends "desc" or "asc"; anything else sorts ascending. */
	static String order(String sort) {
		return "desc".equals(sort) ? "DESC" : "ASC";
	}

	/** part of whole as a percentage with two decimals, "0.00%" when whole is 0. */
	static String rate(Object part, Object whole) {
		long p = ((Number) part).longValue();
		long w = ((Number) whole).longValue();
		return String.format("%.2f%%", w == 0 ? 0.0 : p * 100.0 / w);
	}

	static void contractsSigned(StubServer server, DataOutputStream out, String params, String side)
			throws Exception {
		String[] p = params.split(",", -1);
		String dir = order(p[2]);
		server.list(out, "SELECT c.contract_id, c.contract_code, c.contract_name, c.kind_id, " + INVOICED
				+ " FROM contract c" + SIDE + " WHERE c.main_contract_id IS NULL AND c.subscribe_date BETWEEN ? AND ?"
				+ " ORDER BY c.subscribe_date " + dir + ", c.contract_id " + dir, side, p[0], p[1]);
		Object[] sale = signedCount(server, "sale", p[0], p[1]);
		Object[] buy = signedCount(server, "buy", p[0], p[1]);
		out.writeUTF(StubServer.row(sale[0], sale[1], buy[0], buy[1], rate(sale[1], sale[0]), rate(buy[1], buy[0])));
	}

	/** The number of main contracts of a side signed in the range, and how many are finished. */
	static Object[] signedCount(StubServer server, String side, String start, String end) throws Exception {
		return server.query("SELECT COUNT(*), COUNT(CASE WHEN c.finished THEN 1 END) FROM contract c" + SIDE
				+ " WHERE c.main_contract_id IS NULL AND c.subscribe_date BETWEEN ? AND ?", side, start, end).get(0);
	}

	static void outstanding(StubServer server, DataOutputStream out, String params, String side) throws Exception {
		String[] p = params.split(",", -1);
		String dir = order(p[1]);
		int[] withinDays = {0, 7, 30};
		int type = "1".equals(p[0]) ? 0 : "2".equals(p[0]) ? 1 : "3".equals(p[0]) ? 2 : -1;
		List<Object[]> rows = server.query("SELECT contract_id, contract_code, contract_name, kind_id, owed,"
				+ " DATEDIFF('DAY', due_date, CURRENT_DATE) FROM (SELECT c.contract_id, c.contract_code,"
				+ " c.contract_name, c.kind_id, c.due_date, " + TOTAL + " - " + RETURNED + " AS owed"
				+ " FROM contract c" + SIDE + " WHERE c.main_contract_id IS NULL"
				+ " AND (? < 0 OR c.due_date <= DATEADD('DAY', ?, CURRENT_DATE)))"
				+ " WHERE owed > 0 ORDER BY due_date " + dir + ", contract_id " + dir,
				side, type, type < 0 ? 0 : withinDays[type]);
		// Ageing by how long the sum has been due: 3 years and more, 2 to 3, 1 to 2, under 1 year
		// (including what is not due yet).
		BigDecimal[] age = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
		BigDecimal total = BigDecimal.ZERO;
		out.writeInt(rows.size());
		for (Object[] r : rows) {
			BigDecimal owed = (BigDecimal) r[4];
			long overdue = ((Number) r[5]).longValue();
			int bucket = overdue >= 3 * 365 ? 0 : overdue >= 2 * 365 ? 1 : overdue >= 365 ? 2 : 3;
			age[bucket] = age[bucket].add(owed);
			total = total.add(owed);
			out.writeUTF(StubServer.row(r[0], r[1], r[2], r[3], owed));
		}
		out.writeUTF(StubServer.row(total, age[0], age[1], age[2], age[3]));
	}

	static void returnsInRange(StubServer server, DataOutputStream out, String params, String side) throws Exception {
		String[] p = params.split(",", -1);
		String dir = order(p[2]);
		// Each contract with money received (sale) / paid (buy) in the range: that sum and the
		// invoices dated in the range, latest payment first (desc) or last (asc).
		server.list(out, "SELECT c.contract_id, c.contract_code, c.contract_name, c.kind_id, SUM(r.fact_sum),"
				+ " COALESCE((SELECT SUM(i.invoice_sum) FROM contract_invoice i WHERE i.contract_id = c.contract_id"
				+ " AND i.invoice_date BETWEEN ? AND ?), 0)"
				+ " FROM contract c" + SIDE + " JOIN contract_return r ON r.contract_id = c.contract_id"
				+ " WHERE r.fact_date BETWEEN ? AND ?"
				+ " GROUP BY c.contract_id, c.contract_code, c.contract_name, c.kind_id"
				+ " ORDER BY MAX(r.fact_date) " + dir + ", c.contract_id " + dir, p[0], p[1], side, p[0], p[1]);
		// This year's contract sums (with supplementary contracts) and money, and the range's money.
		Object signed = server.value("SELECT COALESCE(SUM(c.contract_sum), 0) FROM contract c" + SIDE
				+ " WHERE YEAR(c.subscribe_date) = YEAR(CURRENT_DATE)", side);
		Object thisYear = server.value("SELECT COALESCE(SUM(r.fact_sum), 0) FROM contract_return r"
				+ " JOIN contract c ON c.contract_id = r.contract_id" + SIDE
				+ " WHERE YEAR(r.fact_date) = YEAR(CURRENT_DATE)", side);
		Object inRange = server.value("SELECT COALESCE(SUM(r.fact_sum), 0) FROM contract_return r"
				+ " JOIN contract c ON c.contract_id = r.contract_id" + SIDE
				+ " WHERE r.fact_date BETWEEN ? AND ?", side, p[0], p[1]);
		out.writeUTF(StubServer.row(signed, thisYear, inRange));
	}
}
