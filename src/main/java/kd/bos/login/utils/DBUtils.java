/*
 * query binds params in order to the ? markers and reads every row into a map keyed by lower-cased
 * column label. It closes the result set, statement and connection in finally, whether or not the
 * query fails. queryFirst builds on query, so it still reads all matching rows before keeping the
 * first.
 */
package kd.bos.login.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.dc.utils.MCDBUtil;
import kd.bos.dc.utils.SQLUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 在账套的租户库上执行带参数的查询。
 */
public class DBUtils {

	/**
	 * @return 各行，键为小写的列名
	 * @throws KDException 数据库错误（sQLConnection）
	 */
	public static List<Map<String, Object>> query(Account account, String sql, Object... params) {
		List<Map<String, Object>> rows = new ArrayList<>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = MCDBUtil.getConnection(account, AccountUtils.getTenantDBInfo(account));
			stmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new HashMap<>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Lower-casing lets callers use keys like "fappsecret" whatever case the
					// database reports.
					row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			// SQL errors surface as an unchecked KDException, so callers have no throws clause to
			// handle.
			throw new KDException(e, BosErrorCode.sQLConnection, e.getMessage());
		} finally {
			SQLUtils.cleanup(rs, stmt, conn);
		}
		return rows;
	}

	/**
	 * @return 第一行，没有时为空表
	 */
	public static Map<String, Object> queryFirst(Account account, String sql, Object... params) {
		List<Map<String, Object>> rows = query(account, sql, params);
		// No match gives a new empty map, so callers can call get on it directly.
		return rows.isEmpty() ? new HashMap<>() : rows.get(0);
	}
}
