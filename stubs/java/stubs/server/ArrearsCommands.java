// Stand-in server (see StubServer): arrears reminders and the overdue sale contracts.
package stubs.server;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A reminder's field [3] is its arrears-days threshold: the client hands it on, under the extra
 * "contractId", as the arrearsDays of ARREARSSTAT_LIST, with the reminder's date as receiveDate.
 * An overdue contract is a sale main contract whose due date has passed and whose received sum
 * (its own and its supplementary contracts' returns) is below what is due (its sum plus its
 * supplementary contracts' changes); its days overdue count from the due date to receiveDate, or
 * to today when there is none. Contracts belong to no user, so the userId these commands get
 * selects nothing.
 */
public class ArrearsCommands {

	// Every sale main contract with due sum, received, invoiced and days overdue at the date ?.
	private static final String FIGURES = "SELECT c.contract_id, c.contract_code, c.contract_name, c.kind_id,"
			+ " c.contract_sum + COALESCE((SELECT SUM(s.contract_sum) FROM contract s"
			+ "   WHERE s.main_contract_id = c.contract_id), 0) AS due_sum,"
			+ " COALESCE((SELECT SUM(r.fact_sum) FROM contract_return r JOIN contract x ON x.contract_id = r.contract_id"
			+ "   WHERE x.contract_id = c.contract_id OR x.main_contract_id = c.contract_id), 0) AS received,"
			+ " COALESCE((SELECT SUM(i.invoice_sum) FROM contract_invoice i JOIN contract x ON x.contract_id = i.contract_id"
			+ "   WHERE x.contract_id = c.contract_id OR x.main_contract_id = c.contract_id), 0) AS invoiced,"
			+ " DATEDIFF('DAY', c.due_date, COALESCE(CAST(? AS DATE), CURRENT_DATE)) AS days,"
			+ " c.first_side_id, YEAR(c.due_date) AS due_year, YEAR(c.subscribe_date) AS sign_year"
			+ " FROM contract c JOIN contract_kind k ON k.kind_id = c.kind_id"
			+ " WHERE k.sale_or_buy = 'sale' AND c.main_contract_id IS NULL";

	public static void register(final StubServer server) {
		// The user's reminders, newest first: id, content, user, arrears days, date, read flag.
		server.on("ARREARSMESSAGE_LIST", (userId, out) -> server.list(out,
				"SELECT message_id, content, user_name, arrears_days, FORMATDATETIME(get_date, 'yyyy-MM-dd'), if_read"
						+ " FROM arrears_message WHERE user_name = ? ORDER BY get_date DESC, message_id", userId));
		// ids "12,15": all of them deleted and "1", or none and an error text.
		server.on("DELETEMESSAGE", (ids, out) -> {
			List<Integer> wanted = new ArrayList<Integer>();
			for (String id : ids.split(",")) {
				if (!id.trim().matches("\\d+")) {
					out.writeUTF("删除失败：消息编号有误");
					return;
				}
				wanted.add(Integer.valueOf(id.trim()));
			}
			String in = " WHERE message_id IN (" + String.join(",", Collections.nCopies(wanted.size(), "?")) + ")";
			Object found = server.value("SELECT COUNT(DISTINCT message_id) FROM arrears_message" + in, wanted.toArray());
			if (((Number) found).intValue() != new HashSet<Integer>(wanted).size()) {
				out.writeUTF("删除失败：消息已不存在");
				return;
			}
			server.update("DELETE FROM arrears_message" + in, wanted.toArray());
			out.writeUTF("1");
		});
		// userId,firstSideId,beginYear1,endYear1,beginYear2,endYear2,receiveDate,arrearsDays: the
		// contracts at least arrearsDays overdue of that customer (0: all), due in years 1 and signed
		// in years 2 (新签年份); rows, then count and the sums.
		server.on("ARREARSSTAT_LIST", (params, out) -> {
			String[] p = params.split(",", -1);
			int side = Integer.parseInt(p[1].trim());
			List<Object[]> rows = server.query("SELECT * FROM (" + FIGURES + ") t"
					+ " WHERE t.received < t.due_sum AND t.days >= ? AND (? = 0 OR t.first_side_id = ?)"
					+ " AND t.due_year BETWEEN ? AND ? AND t.sign_year BETWEEN ? AND ?"
					+ " ORDER BY t.days DESC, t.contract_id",
					dayOf(p[6]), Math.max(1, number(p[7])), side, side, Integer.valueOf(p[2].trim()),
					Integer.valueOf(p[3].trim()), Integer.valueOf(p[4].trim()), Integer.valueOf(p[5].trim()));
			BigDecimal sum = BigDecimal.ZERO, received = BigDecimal.ZERO, invoiced = BigDecimal.ZERO;
			out.writeInt(rows.size());
			for (Object[] r : rows) {
				BigDecimal due = (BigDecimal) r[4], got = (BigDecimal) r[5];
				out.writeUTF(StubServer.row(r[0], r[1], r[2], r[3], due, got, due.subtract(got), r[6], r[7]));
				sum = sum.add(due);
				received = received.add(got);
				invoiced = invoiced.add((BigDecimal) r[6]);
			}
			out.writeUTF(StubServer.row(rows.size(), sum, received, sum.subtract(received), invoiced));
		});
		// All overdue contracts today, longest overdue first: id, days, code, name, kind, left sum.
		server.on("ARREARSFARTHESTCONTRACT_LIST", (userId, out) -> server.list(out,
				"SELECT t.contract_id, t.days, t.contract_code, t.contract_name, t.kind_id, t.due_sum - t.received"
						+ " FROM (" + FIGURES + ") t WHERE t.received < t.due_sum AND t.days > 0"
						+ " ORDER BY t.days DESC, t.due_sum - t.received DESC",
				(Object) null));
	}

	/** The date "yyyy-MM-dd" the client sent, or null (today) when it sent none ("0", "null", ""). */
	private static Date dayOf(String text) {
		String t = text.trim();
		return t.matches("\\d{4}-\\d{2}-\\d{2}") ? Date.valueOf(t) : null;
	}

	private static int number(String text) {
		String t = text.trim();
		return t.matches("\\d+") ? Integer.parseInt(t) : 0;
	}
}
