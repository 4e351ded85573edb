/*
 * Saves one similarity value per user pair in friend_similarity and reports what share of the
 * stored rows have a lower similarity. Each call opens its own connection with Config's URL and
 * credentials, uses the given timeout for both connecting and socket reads, and closes the
 * connection in try-with-resources. SQL errors are printed, not thrown.
 */
package org.velrelia.tagsuggest.contentbase;

import config.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Stores the similarity of a user pair in MariaDB (table friend_similarity of schema.sql) and ranks
 * it among all stored pairs. Each timeout is in milliseconds, for connecting and for the statement.
 */
public class DataDB {
	private long id1;
	private long id2;
	private int similarity;

	public DataDB(long id1, long id2, int similarity) {
		this.id1 = id1;
		this.id2 = id2;
		this.similarity = similarity;
	}

	private Connection connect(long timeout) throws SQLException {
		Properties props = new Properties();
		props.setProperty("user", Config.DB_USER);
		props.setProperty("password", Config.DB_PASSWORD);
		props.setProperty("connectTimeout", Long.toString(timeout));
		props.setProperty("socketTimeout", Long.toString(timeout));
		return DriverManager.getConnection(Config.DB_URL, props);
	}

	// 一对用户一行，再次保存时覆盖相似度
	public void store(long timeout) {
		String sql = "INSERT INTO friend_similarity (id1, id2, similarity) VALUES (?, ?, ?)"
				+ " ON DUPLICATE KEY UPDATE similarity = VALUES(similarity)";
		try (Connection conn = connect(timeout); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, id1);
			ps.setLong(2, id2);
			ps.setInt(3, similarity);
			ps.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 相似度低于本对用户的记录所占的百分比，0到100
	public double getRank(long timeout) {
		// MariaDB turns a comparison into 1 or 0, so the SUM counts the lower rows. A pair that is
		// already stored counts in the total but is never lower than itself.
		String sql = "SELECT COUNT(*), SUM(similarity < ?) FROM friend_similarity";
		try (Connection conn = connect(timeout); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setInt(1, similarity);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				long total = rs.getLong(1);
				// With 4 stored rows of which 1 is lower, the result is 25.0. An empty table gives
				// 0 instead of a division by zero.
				return total == 0 ? 0 : 100.0 * rs.getLong(2) / total;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
