// Stand-in server (see StubServer): goods arrival, get in, get out, balance and inventory.
package stubs.server;

import java.io.DataOutputStream;
import java.util.List;

/**
 * Each group has a list per project, a record's header and goods lines (an arrival also its
 * documents), a line's details and, for equipment, its parts: each part's quantity is the line's
 * quantity times the part's per_set.
 * Empty values are sent as "-", as the client drops an empty last field; an unknown id still gets
 * a full header.
 */
public class GoodsCommands {

	public static void register(final StubServer server) {
		// Arrival
		server.on("GOODARRIVEINFO_LIST", (projectId, out) -> rows(server, out,
				"SELECT a.arrive_id, c.second_side_id, a.arrive_name, a.arrive_date, a.remark FROM good_arrive a"
						+ " JOIN contract c ON c.contract_id = a.contract_id"
						+ " WHERE CAST(a.project_id AS VARCHAR) = ? ORDER BY a.arrive_date, a.arrive_id", projectId));
		server.on("GOODARRIVE_DETAIL", (arriveId, out) -> server.header(out, 5,
				"SELECT a.arrive_name, c.contract_name, s.side_name, a.duty_man, a.arrive_date FROM good_arrive a"
						+ " JOIN contract c ON c.contract_id = a.contract_id JOIN side s ON s.side_id = c.second_side_id"
						+ " WHERE a.arrive_id = ?", arriveId));
		server.on("GOODARRIVEDETAIL_LIST", (arriveId, out) -> rows(server, out,
				"SELECT d.detail_id, d.good_id, g.good_name, g.unit, d.arrive_num FROM good_arrive_detail d"
						+ " JOIN good g ON g.good_id = d.good_id WHERE d.arrive_id = ? ORDER BY d.detail_id", arriveId));
		server.on("GOODARRIVEDATA_LIST", (arriveId, out) -> rows(server, out,
				"SELECT data_id, data_name, data_num FROM good_arrive_data WHERE arrive_id = ? ORDER BY data_id", arriveId));
		server.on("GOODARRIVEDETAIL_DETAIL", (detailId, out) -> server.header(out, 7,
				"SELECT g.good_name, g.spec, g.model, g.unit_price, g.unit, d.contract_num, d.arrive_num"
						+ " FROM good_arrive_detail d JOIN good g ON g.good_id = d.good_id WHERE d.detail_id = ?", detailId));
		server.on("GOODARRIVEDETAILPART_LIST", (detailId, out) ->
				parts(server, out, "good_arrive_detail", "d.arrive_num * p.per_set", detailId));

		// Get in
		server.on("GOODGETININFO_LIST", (projectId, out) -> rows(server, out,
				"SELECT get_in_id, get_in_name, get_in_date, remark FROM good_get_in"
						+ " WHERE CAST(project_id AS VARCHAR) = ? ORDER BY get_in_date, get_in_id", projectId));
		server.on("GOODGETIN_DETAIL", (getInId, out) -> server.header(out, 5,
				"SELECT i.get_in_name, c.contract_name, i.handle_man, i.delivery_note, i.get_in_date FROM good_get_in i"
						+ " JOIN contract c ON c.contract_id = i.contract_id WHERE i.get_in_id = ?", getInId));
		server.on("GOODGETINDETAIL_LIST", (getInId, out) -> rows(server, out,
				"SELECT d.detail_id, d.good_id, g.good_name, g.unit, d.get_in_num FROM good_get_in_detail d"
						+ " JOIN good g ON g.good_id = d.good_id WHERE d.get_in_id = ? ORDER BY d.detail_id", getInId));
		server.on("GOODGETINDETAIL_DETAIL", (detailId, out) -> server.header(out, 8,
				"SELECT g.good_name, g.spec, g.model, g.unit_price, g.unit, d.store_place, d.get_in_type, d.get_in_num"
						+ " FROM good_get_in_detail d JOIN good g ON g.good_id = d.good_id WHERE d.detail_id = ?", detailId));
		server.on("GOODGETINDETAILPART_LIST", (detailId, out) ->
				parts(server, out, "good_get_in_detail", "d.get_in_num * p.per_set", detailId));

		// Get out
		server.on("GOODGETOUTINFO_LIST", (projectId, out) -> rows(server, out,
				"SELECT get_out_id, out_corp, out_ins, out_date FROM good_get_out"
						+ " WHERE CAST(project_id AS VARCHAR) = ? ORDER BY out_date, get_out_id", projectId));
		server.on("GOODGETOUT_DETAIL", (getOutId, out) -> server.header(out, 4,
				"SELECT out_corp, out_man, out_ins, out_date FROM good_get_out WHERE get_out_id = ?", getOutId));
		server.on("GOODGETOUTDETAIL_LIST", (getOutId, out) -> rows(server, out,
				"SELECT d.detail_id, d.good_id, g.good_name, g.unit, d.fact_num FROM good_get_out_detail d"
						+ " JOIN good g ON g.good_id = d.good_id WHERE d.get_out_id = ? ORDER BY d.detail_id", getOutId));
		server.on("GOODGETOUTDETAIL_DETAIL", (detailId, out) -> server.header(out, 7,
				"SELECT g.good_name, g.spec, g.model, g.unit_price, g.unit, d.apply_num, d.fact_num"
						+ " FROM good_get_out_detail d JOIN good g ON g.good_id = d.good_id WHERE d.detail_id = ?", detailId));
		server.on("GOODGETOUTDETAILPART_LIST", (detailId, out) ->
				parts(server, out, "good_get_out_detail", "d.fact_num * p.per_set", detailId));

		// Balance
		server.on("GOODBALANCEINFO_LIST", (projectId, out) -> rows(server, out,
				"SELECT balance_id, balance_ins, balance_date FROM good_balance"
						+ " WHERE CAST(project_id AS VARCHAR) = ? ORDER BY balance_date, balance_id", projectId));
		server.on("GOODBALANCE_DETAIL", (balanceId, out) -> server.header(out, 3,
				"SELECT balance_man, balance_ins, balance_date FROM good_balance WHERE balance_id = ?", balanceId));
		server.on("GOODBALANCEDETAIL_LIST", (balanceId, out) -> rows(server, out,
				"SELECT d.detail_id, d.good_id, g.good_name, g.unit, d.store_num FROM good_balance_detail d"
						+ " JOIN good g ON g.good_id = d.good_id WHERE d.balance_id = ? ORDER BY d.detail_id", balanceId));
		server.on("GOODBALANCEDETAIL_DETAIL", (detailId, out) -> server.header(out, 5,
				"SELECT g.good_name, g.spec, g.model, g.unit, d.store_num"
						+ " FROM good_balance_detail d JOIN good g ON g.good_id = d.good_id WHERE d.detail_id = ?", detailId));
		server.on("GOODBALANCEDETAILPART_LIST", (detailId, out) ->
				parts(server, out, "good_balance_detail", "d.store_num * p.per_set", detailId));

		// Inventory
		server.on("GOODINVENTORYINFO_LIST", (projectId, out) -> rows(server, out,
				"SELECT inventory_id, inventory_ins, inventory_date FROM good_inventory"
						+ " WHERE CAST(project_id AS VARCHAR) = ? ORDER BY inventory_date, inventory_id", projectId));
		server.on("GOODINVENTORY_DETAIL", (inventoryId, out) -> server.header(out, 3,
				"SELECT inventory_man, inventory_ins, inventory_date FROM good_inventory WHERE inventory_id = ?",
				inventoryId));
		server.on("GOODINVENTORYDETAIL_LIST", (inventoryId, out) -> rows(server, out,
				"SELECT d.detail_id, d.good_id, g.good_name, g.unit, d.account_num, d.store_num FROM good_inventory_detail d"
						+ " JOIN good g ON g.good_id = d.good_id WHERE d.inventory_id = ? ORDER BY d.detail_id", inventoryId));
		server.on("GOODINVENTORYDETAIL_DETAIL", (detailId, out) -> server.header(out, 7,
				"SELECT g.good_name, g.spec, g.model, g.unit_price, g.unit, d.account_num, d.store_num"
						+ " FROM good_inventory_detail d JOIN good g ON g.good_id = d.good_id WHERE d.detail_id = ?", detailId));
		server.on("GOODINVENTORYDETAILPART_LIST", (detailId, out) -> parts(server, out, "good_inventory_detail",
				"d.account_num * p.per_set, d.store_num * p.per_set", detailId));
	}

	/** The parts of a goods line's equipment, with the quantities the expressions compute. */
	private static void parts(StubServer server, DataOutputStream out, String lineTable, String numbers,
			String detailId) throws Exception {
		rows(server, out, "SELECT d.detail_id || '-' || p.part_id, p.part_id, p.part_name, p.part_unit, " + numbers
				+ " FROM " + lineTable + " d JOIN good_part p ON p.good_id = d.good_id"
				+ " WHERE d.detail_id = ? ORDER BY p.part_id", detailId);
	}

	/** A list reply, each empty field sent as "-". */
	private static void rows(StubServer server, DataOutputStream out, String sql, Object... args) throws Exception {
		List<Object[]> rows = server.query(sql, args);
		out.writeInt(rows.size());
		for (Object[] r : rows) {
			out.writeUTF(StubServer.row(filled(r)));
		}
	}

	private static Object[] filled(Object[] fields) {
		for (int i = 0; i < fields.length; i++) {
			if (fields[i] == null || fields[i].toString().isEmpty()) {
				fields[i] = "-";
			}
		}
		return fields;
	}
}
