// Stand-in server (see StubServer): archives filed per project, their borrowings and returns.
package stubs.server;

public class ArchiveCommands {

	public static void register(final StubServer server) {
		// Filings of a project: id, corp, name, date.
		server.on("PIGEONHOLEINFO_LIST", (projectId, out) -> server.list(out,
				"SELECT pigeonhole_id, pigeonhole_corp, pigeonhole_name, CAST(pigeonhole_date AS VARCHAR)"
						+ " FROM archives_pigeonhole WHERE project_id = ? ORDER BY pigeonhole_date DESC, pigeonhole_id",
				StubServer.id(projectId)));
		// A filing: name, corp, store place, man, ins, date; then its archives on the same connection.
		server.on("PIGEONHOLE_DETAIL", (pigeonholeId, out) -> server.header(out, 6,
				"SELECT pigeonhole_name, pigeonhole_corp, store_place, pigeonhole_man, pigeonhole_ins,"
						+ " CAST(pigeonhole_date AS VARCHAR) FROM archives_pigeonhole WHERE pigeonhole_id = ?",
				StubServer.id(pigeonholeId)));
		server.on("PIGEONHOLEDETAIL_LIST", (pigeonholeId, out) -> server.list(out,
				"SELECT line_id, archives_name, unit, pigeonhole_num FROM archives_pigeonhole_line"
						+ " WHERE pigeonhole_id = ? ORDER BY line_id",
				StubServer.id(pigeonholeId)));
		// One filed archive: name, type, medium, unit, number.
		server.on("PIGEONHOLEDETAIL_DETAIL", (lineId, out) -> server.header(out, 5,
				"SELECT archives_name, archives_type, medium_type, unit, pigeonhole_num"
						+ " FROM archives_pigeonhole_line WHERE line_id = ?",
				StubServer.id(lineId)));

		// Borrowings of a project: id, corp, name, date.
		server.on("PIGEONHOLEBORROWINFO_LIST", (projectId, out) -> server.list(out,
				"SELECT borrow_id, borrow_corp, borrow_name, CAST(borrow_date AS VARCHAR)"
						+ " FROM archives_borrow WHERE project_id = ? ORDER BY borrow_date DESC, borrow_id",
				StubServer.id(projectId)));
		// A borrowing: name, corp, man, ins, date; then its lines (the archive borrowed, its unit, number).
		server.on("PIGEONHOLEBORROW_DETAIL", (borrowId, out) -> server.header(out, 5,
				"SELECT borrow_name, borrow_corp, borrow_man, borrow_ins, CAST(borrow_date AS VARCHAR)"
						+ " FROM archives_borrow WHERE borrow_id = ?",
				StubServer.id(borrowId)));
		server.on("PIGEONHOLEBORROWDETAIL_LIST", (borrowId, out) -> server.list(out,
				"SELECT b.line_id, p.archives_name, p.unit, b.borrow_num FROM archives_borrow_line b"
						+ " JOIN archives_pigeonhole_line p ON p.line_id = b.pigeonhole_line_id"
						+ " WHERE b.borrow_id = ? ORDER BY b.line_id",
				StubServer.id(borrowId)));
		// One borrowed archive: name, where its filing is kept, unit, number borrowed.
		server.on("PIGEONHOLEBORROWDETAIL_DETAIL", (lineId, out) -> server.header(out, 4,
				"SELECT p.archives_name, h.store_place, p.unit, b.borrow_num FROM archives_borrow_line b"
						+ " JOIN archives_pigeonhole_line p ON p.line_id = b.pigeonhole_line_id"
						+ " JOIN archives_pigeonhole h ON h.pigeonhole_id = p.pigeonhole_id WHERE b.line_id = ?",
				StubServer.id(lineId)));

		// Returns of the project's borrowings: id, corp, name, date.
		server.on("PIGEONHOLERETURNINFO_LIST", (projectId, out) -> server.list(out,
				"SELECT r.return_id, r.return_corp, r.return_name, CAST(r.return_date AS VARCHAR)"
						+ " FROM archives_return r JOIN archives_borrow b ON b.borrow_id = r.borrow_id"
						+ " WHERE b.project_id = ? ORDER BY r.return_date DESC, r.return_id",
				StubServer.id(projectId)));
		// A return: name, corp, man, ins, date; then its lines (the archive returned, its unit, number).
		server.on("PIGEONHOLERETURN_DETAIL", (returnId, out) -> server.header(out, 5,
				"SELECT return_name, return_corp, return_man, return_ins, CAST(return_date AS VARCHAR)"
						+ " FROM archives_return WHERE return_id = ?",
				StubServer.id(returnId)));
		server.on("PIGEONHOLERETURNDETAIL_LIST", (returnId, out) -> server.list(out,
				"SELECT r.line_id, p.archives_name, p.unit, r.return_num FROM archives_return_line r"
						+ " JOIN archives_borrow_line b ON b.line_id = r.borrow_line_id"
						+ " JOIN archives_pigeonhole_line p ON p.line_id = b.pigeonhole_line_id"
						+ " WHERE r.return_id = ? ORDER BY r.line_id",
				StubServer.id(returnId)));
		// One returned archive: name, damaged or not, unit, remark, number (the remark comes first).
		server.on("PIGEONHOLERETURNDETAIL_DETAIL", (lineId, out) -> server.header(out, 5,
				"SELECT p.archives_name, r.is_deformity, p.unit, r.return_remark, r.return_num"
						+ " FROM archives_return_line r JOIN archives_borrow_line b ON b.line_id = r.borrow_line_id"
						+ " JOIN archives_pigeonhole_line p ON p.line_id = b.pigeonhole_line_id WHERE r.line_id = ?",
				StubServer.id(lineId)));
	}
}
