// Stand-in server (see StubServer): gathering (sale contracts) and payment (buy contracts) statistics.
package stubs.server;

import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * Year ranges: range 2 (beginYear2..endYear2) is the signing year of the main contracts listed;
 * range 1 (beginYear1..endYear1) is the years whose receipts (sale) or payments (buy) and invoices
 * are counted in the list. The single-contract screens get only range 2, the signing years that
 * brought the contract into the list, so they count all its receipts or payments; receiveDate "0"
 * means no date, any other date counts only those up to that date.
 */
public class GatheringCommands {

	public static void register(final StubServer server) {
		// Suppliers, after an "all suppliers" entry (id 0).
		server.on("SPINNERSECENDSIDE_LIST", (userId, out) -> CommonCommands.listAfterAll(server, out, "0", "全部供应商",
				"SELECT side_id, side_name FROM side WHERE side_kind = 'second' ORDER BY side_id"));
		server.on("NEWGATHERINGSTAT_LIST", (params, out) -> statList(server, out, "sale", "c.first_side_id", params));
		server.on("NEWPAYMENTSTAT_LIST", (params, out) -> statList(server, out, "buy", "c.second_side_id", params));
		server.on("GATHERINGSINGLESTAT_DETAIL", (params, out) -> detail(server, out, params.split(",")));
		server.on("GATHERINGRETURNSTAT_LIST", (params, out) -> returns(server, out, params.split(",")));
		server.on("PAYMENTSINGLESTAT_DETAIL", (params, out) -> detail(server, out, params.split(",")));
		server.on("PAYMENTRETURNSTAT_LIST", (params, out) -> returns(server, out, params.split(",")));
	}

	/** sideId,beginYear1,endYear1,beginYear2,endYear2: the main contracts of one kind, then the totals. */
	static void statList(StubServer server, DataOutputStream out, String saleOrBuy, String sideColumn,
			String params) throws Exception {
		String[] p = params.split(",");
		int sideId = Integer.parseInt(p[0]);
		int begin1 = Integer.parseInt(p[1]), end1 = Integer.parseInt(p[2]);
		int begin2 = Integer.parseInt(p[3]), end2 = Integer.parseInt(p[4]);
		List<Object[]> rows = server.query("SELECT c.contract_id, c.contract_code, c.contract_name, c.kind_id, c.contract_sum,"
				+ " COALESCE((SELECT SUM(r.fact_sum) FROM contract_return r WHERE r.contract_id = c.contract_id"
				+ "   AND EXTRACT(YEAR FROM r.fact_date) BETWEEN ? AND ?), 0),"
				+ " COALESCE((SELECT SUM(i.invoice_sum) FROM contract_invoice i WHERE i.contract_id = c.contract_id"
				+ "   AND EXTRACT(YEAR FROM i.invoice_date) BETWEEN ? AND ?), 0)"
				+ " FROM contract c JOIN contract_kind k ON k.kind_id = c.kind_id"
				+ " WHERE k.sale_or_buy = ? AND c.main_contract_id IS NULL AND (? = 0 OR " + sideColumn + " = ?)"
				+ " AND EXTRACT(YEAR FROM c.subscribe_date) BETWEEN ? AND ? ORDER BY c.contract_id",
				begin1, end1, begin1, end1, saleOrBuy, sideId, sideId, begin2, end2);
		BigDecimal sum = BigDecimal.ZERO, received = BigDecimal.ZERO, left = BigDecimal.ZERO, invoiced = BigDecimal.ZERO;
		out.writeInt(rows.size());
		for (Object[] r : rows) {
			BigDecimal contractSum = (BigDecimal) r[4], fact = (BigDecimal) r[5], invoice = (BigDecimal) r[6];
			out.writeUTF(StubServer.row(r[0], r[1], r[2], r[3], contractSum, fact, contractSum.subtract(fact), invoice));
			sum = sum.add(contractSum);
			received = received.add(fact);
			left = left.add(contractSum.subtract(fact));
			invoiced = invoiced.add(invoice);
		}
		out.writeUTF(StubServer.row(rows.size(), sum, received, left, invoiced));
	}

	/** contractId,beginYear2,endYear2[,receiveDate]: the contract, then count, sum, percent and left of its returns. */
	static void detail(StubServer server, DataOutputStream out, String[] p) throws Exception {
		List<Object[]> rows = server.query("SELECT c.contract_code, c.contract_name, c.contract_sum, f.side_name, s.side_name,"
				+ " c.subscribe_date FROM contract c JOIN side f ON f.side_id = c.first_side_id"
				+ " JOIN side s ON s.side_id = c.second_side_id WHERE c.contract_id = ?", Integer.parseInt(p[0]));
		Object[] c = rows.get(0);
		List<Object[]> returns = returnRows(server, p);
		BigDecimal received = BigDecimal.ZERO;
		for (Object[] r : returns) {
			received = received.add((BigDecimal) r[1]);
		}
		BigDecimal contractSum = (BigDecimal) c[2];
		out.writeUTF(StubServer.row(c[0], c[1], contractSum, c[3], c[4], c[5], returns.size(), received,
				percent(received, contractSum), contractSum.subtract(received)));
	}

	/** Same parameters as detail: each return with its share of the contract sum. */
	static void returns(StubServer server, DataOutputStream out, String[] p) throws Exception {
		BigDecimal contractSum = (BigDecimal) server.value("SELECT contract_sum FROM contract WHERE contract_id = ?",
				Integer.parseInt(p[0]));
		List<Object[]> returns = returnRows(server, p);
		out.writeInt(returns.size());
		for (Object[] r : returns) {
			out.writeUTF(StubServer.row(r[0], r[1], percent((BigDecimal) r[1], contractSum), r[2], r[3]));
		}
	}

	// The contract's returns: all of them, or those up to receiveDate when one is given (not "0").
	private static List<Object[]> returnRows(StubServer server, String[] p) throws Exception {
		String receiveDate = p.length > 3 ? p[3] : "0";
		String sql = "SELECT fact_id, fact_sum, return_explain, fact_date FROM contract_return WHERE contract_id = ?";
		if ("0".equals(receiveDate)) {
			return server.query(sql + " ORDER BY fact_date, fact_id", Integer.parseInt(p[0]));
		}
		return server.query(sql + " AND fact_date <= CAST(? AS TIMESTAMP) ORDER BY fact_date, fact_id",
				Integer.parseInt(p[0]), receiveDate);
	}

	private static String percent(BigDecimal part, BigDecimal whole) {
		if (whole.signum() == 0) {
			return "0.00%";
		}
		return part.multiply(BigDecimal.valueOf(100)).divide(whole, 2, RoundingMode.HALF_UP).toPlainString() + "%";
	}
}
