// Stand-in server (see StubServer): the first page's totals, the reminder settings and the password.
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class SettingsCommands {

	private static final BigDecimal HUNDRED = new BigDecimal(100);

	public static void register(final StubServer server) {
		// One row of 27 fields: radar percentages (0-100) and headline amounts, see protocol.md.
		server.on("MAINTOTALSTAT_DETAIL", (params, out) -> {
			long projects = count(server, "SELECT COUNT(*) FROM project");
			long projectsDone = count(server, "SELECT COUNT(*) FROM project WHERE finished");
			long contracts = count(server, "SELECT COUNT(*) FROM contract WHERE main_contract_id IS NULL");
			long contractsDone = count(server,
					"SELECT COUNT(*) FROM contract WHERE main_contract_id IS NULL AND finished");
			BigDecimal[] sale = sums(server, "sale");
			BigDecimal[] buy = sums(server, "buy");
			BigDecimal receivable = sale[0].subtract(sale[1]);
			BigDecimal payable = buy[0].subtract(buy[1]);
			out.writeUTF(StubServer.row(
					percent(new BigDecimal(projectsDone), new BigDecimal(projects)),
					percent(new BigDecimal(contractsDone), new BigDecimal(contracts)),
					percent(receivable, sale[0]), percent(payable, buy[0]),
					receivable, payable,
					projects, contracts, projectsDone, contractsDone,
					sale[0], sale[1], buy[0], buy[1], sale[2], buy[2],
					percent(sale[3], sale[0]), percent(buy[3], buy[0]),
					sale[3], buy[3],
					sale[4], buy[4], sale[5], buy[5],
					percent(sale[2], sale[0]), percent(buy[2], buy[0]),
					sale[1].subtract(buy[1])));
		});
		// The intervals, each row carrying the position of the user's interval and the user's days
		// ("0" while the user has none).
		server.on("SPINNERREMINDINTERVAL_LIST", (userId, out) -> {
			List<Object[]> intervals = server.query(
					"SELECT interval_id, interval_name FROM remind_interval ORDER BY sort_no");
			List<Object[]> user = server.query(
					"SELECT remind_interval_id, arrears_days FROM users WHERE user_name = ?", userId);
			Object current = user.isEmpty() ? null : user.get(0)[0];
			Object days = user.isEmpty() || user.get(0)[1] == null ? 0 : user.get(0)[1];
			int position = 0;
			for (int i = 0; i < intervals.size(); i++) {
				if (intervals.get(i)[0].equals(current)) {
					position = i;
				}
			}
			out.writeInt(intervals.size());
			for (Object[] r : intervals) {
				out.writeUTF(StubServer.row(r[0], r[1], position, days));
			}
		});
		// userId,arrearsDays,remindIntervalId; "0" when nothing was saved.
		server.on("SAVEREMINDSETTING", (params, out) -> {
			String[] p = params.split(",", 3);
			int saved = 0;
			try {
				saved = server.update("UPDATE users SET arrears_days = ?, remind_interval_id = ? WHERE user_name = ?"
						+ " AND EXISTS (SELECT 1 FROM remind_interval WHERE interval_id = ?)",
						Integer.parseInt(p[1]), Integer.parseInt(p[2]), p[0], Integer.parseInt(p[2]));
			} catch (RuntimeException e) {
				// a malformed request saves nothing
			}
			out.writeUTF(saved == 1 ? "1" : "0");
		});
		// userId,newPassword; "0" when nothing was saved.
		server.on("UPDATEPASSWORD", (params, out) -> {
			String[] p = params.split(",", 2);
			int saved = p.length < 2 || p[1].isEmpty() ? 0
					: server.update("UPDATE users SET pass_word = ? WHERE user_name = ?", p[1], p[0]);
			out.writeUTF(saved == 1 ? "1" : "0");
		});
	}

	private static long count(StubServer server, String sql) throws Exception {
		return ((Number) server.value(sql)).longValue();
	}

	/**
	 * For sale or buy contracts (supplementary ones included): the contract total, the money
	 * returned, the invoiced sum, the money returned this year, the sum signed this year and the sum
	 * invoiced this year.
	 */
	private static BigDecimal[] sums(StubServer server, String saleOrBuy) throws Exception {
		String contracts = " FROM contract c JOIN contract_kind k ON k.kind_id = c.kind_id WHERE k.sale_or_buy = ?";
		String returns = " FROM contract_return r JOIN contract c ON c.contract_id = r.contract_id"
				+ " JOIN contract_kind k ON k.kind_id = c.kind_id WHERE k.sale_or_buy = ?";
		String invoices = " FROM contract_invoice i JOIN contract c ON c.contract_id = i.contract_id"
				+ " JOIN contract_kind k ON k.kind_id = c.kind_id WHERE k.sale_or_buy = ?";
		Object[] r = server.query("SELECT"
				+ " (SELECT COALESCE(SUM(c.contract_sum), 0)" + contracts + "),"
				+ " (SELECT COALESCE(SUM(r.fact_sum), 0)" + returns + "),"
				+ " (SELECT COALESCE(SUM(i.invoice_sum), 0)" + invoices + "),"
				+ " (SELECT COALESCE(SUM(r.fact_sum), 0)" + returns + " AND YEAR(r.fact_date) = YEAR(CURRENT_DATE)),"
				+ " (SELECT COALESCE(SUM(c.contract_sum), 0)" + contracts
				+ " AND YEAR(c.subscribe_date) = YEAR(CURRENT_DATE)),"
				+ " (SELECT COALESCE(SUM(i.invoice_sum), 0)" + invoices
				+ " AND YEAR(i.invoice_date) = YEAR(CURRENT_DATE))",
				saleOrBuy, saleOrBuy, saleOrBuy, saleOrBuy, saleOrBuy, saleOrBuy).get(0);
		BigDecimal[] sums = new BigDecimal[r.length];
		for (int i = 0; i < r.length; i++) {
			sums[i] = (BigDecimal) r[i];
		}
		return sums;
	}

	/** part / whole as a percentage from 0 to 100 with two decimals; 0 when whole is 0. */
	static BigDecimal percent(BigDecimal part, BigDecimal whole) {
		if (whole.signum() == 0) {
			return BigDecimal.ZERO.setScale(2);
		}
		BigDecimal p = part.multiply(HUNDRED).divide(whole, 2, RoundingMode.HALF_UP);
		return p.max(BigDecimal.ZERO).min(HUNDRED.setScale(2));
	}
}
