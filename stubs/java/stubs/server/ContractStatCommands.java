// Stand-in server (see StubServer): contract statistics (sale, buy, single contracts, synthesis).
package stubs.server;

import java.io.DataOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * The statistics screens send a type (0 = all kinds) and two year ranges. Range 2 is the signing
 * year: it picks the main contracts by the year of subscribe_date. Range 1 is the year of the
 * money: only receipts/payments (contract_return) and invoices dated in it count. Outstanding is
 * the contract sum less what was received or paid.
 */
public class ContractStatCommands {

	// Received (or paid) and invoiced on one contract, with dates in range 1 (the two ? pairs).
	private static final String MONEY =
			"COALESCE((SELECT SUM(r.fact_sum) FROM contract_return r WHERE r.contract_id = c.contract_id"
			+ " AND YEAR(r.fact_date) BETWEEN ? AND ?), 0),"
			+ " COALESCE((SELECT SUM(i.invoice_sum) FROM contract_invoice i WHERE i.contract_id = c.contract_id"
			+ " AND YEAR(i.invoice_date) BETWEEN ? AND ?), 0)";

	// The same for the buy contracts serving sale contract c, with their summed contract sums first.
	private static final String LINKED_BUY =
			"COALESCE((SELECT SUM(b.contract_sum) FROM contract b WHERE b.sale_contract_id = c.contract_id"
			+ " AND b.main_contract_id IS NULL), 0),"
			+ " COALESCE((SELECT SUM(r.fact_sum) FROM contract_return r JOIN contract b ON b.contract_id = r.contract_id"
			+ " WHERE b.sale_contract_id = c.contract_id AND b.main_contract_id IS NULL"
			+ " AND YEAR(r.fact_date) BETWEEN ? AND ?), 0),"
			+ " COALESCE((SELECT SUM(i.invoice_sum) FROM contract_invoice i JOIN contract b ON b.contract_id = i.contract_id"
			+ " WHERE b.sale_contract_id = c.contract_id AND b.main_contract_id IS NULL"
			+ " AND YEAR(i.invoice_date) BETWEEN ? AND ?), 0)";

	private static final BigDecimal ZERO = BigDecimal.ZERO;

	public static void register(final StubServer server) {
		// The kinds of buy contracts, after an "all kinds" entry (id 0).
		server.on("SPINNERBUYCONTRACTTYPE_LIST", (userId, out) -> CommonCommands.listAfterAll(server, out,
				"0", "全部类型", "SELECT kind_id, kind_name FROM contract_kind WHERE sale_or_buy = 'buy' ORDER BY kind_id"));
		server.on("NEWSALECONTRACTSTAT_LIST", (params, out) -> contractStat(server, out, "sale", params.split(",")));
		server.on("NEWBUYCONTRACTSTAT_LIST", (params, out) -> contractStat(server, out, "buy", params.split(",")));
		server.on("SALECONTRACTSTAT_DETAIL", (params, out) -> saleDetail(server, out, params.split(",")[0]));
		server.on("BUYCONTRACTSTAT_DETAIL", (params, out) -> buyDetail(server, out, params.split(",")[0]));
		server.on("NEWSALEADDCONTRACTSTAT_LIST", (contractId, out) -> addContracts(server, out, contractId));
		server.on("NEWBUYADDCONTRACTSTAT_LIST", (contractId, out) -> addContracts(server, out, contractId));
		// The buy contracts that serve one sale contract, with all their money.
		server.on("NEWSALEOFBUYCONTRACTSTAT_LIST", (contractId, out) -> {
			List<Object[]> rows = server.query("SELECT c.contract_id, c.contract_code, c.contract_name, c.kind_id,"
					+ " c.contract_sum, " + MONEY + " FROM contract c WHERE c.sale_contract_id = ?"
					+ " AND c.main_contract_id IS NULL ORDER BY c.contract_id", 0, 9999, 0, 9999, id(contractId));
			out.writeInt(rows.size());
			for (Object[] r : rows) {
				out.writeUTF(moneyRow(r));
			}
		});
		server.on("NEWCONTRACTSYNTHESISSTAT_LIST", (params, out) -> {
			String[] p = params.split(",");
			int b1 = year(p[1]), e1 = year(p[2]);
			List<Object[]> rows = server.query("SELECT c.contract_id, c.contract_code, c.contract_name, c.kind_id,"
					+ " c.contract_sum, " + LINKED_BUY + ", " + MONEY + mainContracts(),
					b1, e1, b1, e1, b1, e1, b1, e1, "sale", p[0], p[0], year(p[3]), year(p[4]));
			BigDecimal[] t = new BigDecimal[12];
			Arrays.fill(t, ZERO);
			out.writeInt(rows.size());
			for (Object[] r : rows) {
				BigDecimal sale = (BigDecimal) r[4], buy = (BigDecimal) r[5];
				out.writeUTF(StubServer.row(r[0], r[1], r[2], r[3], sale, buy, sale.subtract(buy)));
				BigDecimal[] s = synthesis(sale, buy, (BigDecimal) r[8], (BigDecimal) r[6], (BigDecimal) r[9],
						(BigDecimal) r[7]);
				for (int k = 0; k < 12; k++) {
					t[k] = t[k].add(s[k]);
				}
			}
			out.writeUTF(StubServer.row((Object[]) t));
		});
	}

	/** Sale or buy main contracts of the type, signed in range 2, with the money of range 1 and the totals. */
	private static void contractStat(StubServer server, DataOutputStream out, String saleOrBuy, String[] p)
			throws Exception {
		int b1 = year(p[1]), e1 = year(p[2]);
		List<Object[]> rows = server.query("SELECT c.contract_id, c.contract_code, c.contract_name, c.kind_id,"
				+ " c.contract_sum, " + MONEY + mainContracts(),
				b1, e1, b1, e1, saleOrBuy, p[0], p[0], year(p[3]), year(p[4]));
		BigDecimal sum = ZERO, fact = ZERO, left = ZERO, invoice = ZERO;
		out.writeInt(rows.size());
		for (Object[] r : rows) {
			out.writeUTF(moneyRow(r));
			sum = sum.add((BigDecimal) r[4]);
			fact = fact.add((BigDecimal) r[5]);
			left = left.add(((BigDecimal) r[4]).subtract((BigDecimal) r[5]));
			invoice = invoice.add((BigDecimal) r[6]);
		}
		out.writeUTF(StubServer.row(rows.size(), sum, fact, left, invoice));
	}

	// FROM and WHERE for main contracts: sale or buy, type (twice, "0" = all), signing years.
	private static String mainContracts() {
		return " FROM contract c JOIN contract_kind k ON k.kind_id = c.kind_id"
				+ " WHERE k.sale_or_buy = ? AND c.main_contract_id IS NULL AND (? = '0' OR c.kind_id = ?)"
				+ " AND YEAR(c.subscribe_date) BETWEEN ? AND ? ORDER BY c.subscribe_date, c.contract_id";
	}

	// id, code, name, kind, sum, received/paid, outstanding, invoiced from id..sum, fact, invoice.
	private static String moneyRow(Object[] r) {
		BigDecimal sum = (BigDecimal) r[4], fact = (BigDecimal) r[5];
		return StubServer.row(r[0], r[1], r[2], r[3], sum, fact, sum.subtract(fact), r[6]);
	}

	/** The twelve synthesis figures: sums, received/paid, invoices, outstanding; sale, buy, difference. */
	private static BigDecimal[] synthesis(BigDecimal sale, BigDecimal buy, BigDecimal received, BigDecimal paid,
			BigDecimal saleInvoice, BigDecimal buyInvoice) {
		BigDecimal leftReturn = sale.subtract(received), leftPay = buy.subtract(paid);
		return new BigDecimal[] {sale, buy, sale.subtract(buy), received, paid, received.subtract(paid),
				saleInvoice, buyInvoice, saleInvoice.subtract(buyInvoice), leftReturn, leftPay,
				leftReturn.subtract(leftPay)};
	}

	/** One contract's basic fields, then its supplementary contracts: count, main sum, changes, after. */
	private static Object[] basic(StubServer server, String contractId) throws Exception {
		List<Object[]> rows = server.query("SELECT c.contract_code, c.contract_name, c.contract_sum, f.side_name,"
				+ " s.side_name, CAST(c.subscribe_date AS VARCHAR),"
				+ " (SELECT COUNT(*) FROM contract a WHERE a.main_contract_id = c.contract_id),"
				+ " COALESCE((SELECT SUM(a.contract_sum) FROM contract a WHERE a.main_contract_id = c.contract_id), 0)"
				+ " FROM contract c JOIN side f ON f.side_id = c.first_side_id JOIN side s ON s.side_id = c.second_side_id"
				+ " WHERE c.contract_id = ?", id(contractId));
		Object[] r = rows.get(0);
		BigDecimal sum = (BigDecimal) r[2], change = (BigDecimal) r[7];
		return new Object[] {r[0], r[1], sum, r[3], r[4], r[5], r[6], sum, change, sum.add(change)};
	}

	// The years in the request (signing years) are not used: the contract was already picked by them,
	// and the two lists that follow on the connection carry none, so the figures cover all its money.
	private static void saleDetail(StubServer server, DataOutputStream out, String contractId) throws Exception {
		Object[] b = basic(server, contractId);
		Object[] m = server.query("SELECT c.contract_sum, (SELECT COUNT(*) FROM contract b WHERE b.sale_contract_id"
				+ " = c.contract_id AND b.main_contract_id IS NULL), " + LINKED_BUY + ", " + MONEY
				+ " FROM contract c WHERE c.contract_id = ?", 0, 9999, 0, 9999, 0, 9999, 0, 9999, id(contractId)).get(0);
		BigDecimal sale = (BigDecimal) m[0], buy = (BigDecimal) m[2], paid = (BigDecimal) m[3];
		BigDecimal buyInvoice = (BigDecimal) m[4];
		BigDecimal[] s = synthesis(sale, buy, (BigDecimal) m[5], paid, (BigDecimal) m[6], buyInvoice);
		Object[] all = new Object[27];
		System.arraycopy(b, 0, all, 0, 10);
		Object[] buyTotals = {m[1], buy, paid, buy.subtract(paid), buyInvoice};
		System.arraycopy(buyTotals, 0, all, 10, 5);
		System.arraycopy(s, 0, all, 15, 12);
		out.writeUTF(StubServer.row(all));
	}

	private static void buyDetail(StubServer server, DataOutputStream out, String contractId) throws Exception {
		out.writeUTF(StubServer.row(basic(server, contractId)));
	}

	/** The supplementary contracts of one main contract. */
	private static void addContracts(StubServer server, DataOutputStream out, String contractId) throws Exception {
		server.list(out, "SELECT contract_id, contract_code, kind_id, COALESCE(change_type, '-'), contract_sum,"
				+ " CAST(subscribe_date AS VARCHAR) FROM contract WHERE main_contract_id = ?"
				+ " ORDER BY subscribe_date, contract_id", id(contractId));
	}

	private static int year(String s) {
		return Integer.parseInt(s.trim());
	}

	private static int id(String s) {
		return Integer.parseInt(s.trim());
	}
}
