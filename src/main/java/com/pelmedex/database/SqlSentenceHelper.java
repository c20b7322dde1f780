/*
 * Builds SQL text by string concatenation. The insert overloads take a column-to-value map and
 * walk its entry set twice, once for the column list and once for the values; both passes use the
 * same set, so columns and values line up even though HashMap order is unpredictable. The
 * addColum, addValue and addValuePair helpers grow a statement piece by piece, with a position
 * code that chooses whether to open, continue or close the bracket. Values are quoted and their
 * quote characters doubled.
 */
package com.pelmedex.database;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class SqlSentenceHelper {
	/**
	 * Each prefix ends with a space so more text can follow directly; this one and the next two
	 * differ only in the SQL verb.
	 */
	public static String createReplaceIS(String table) {
		return "replace into " + table + " ";
	}

	public static String createReplaceIgnoreIS(String table) {
		return "insert or ignore into " + table + " ";
	}

	public static String createInsertIS(String table) {
		return "insert into " + table + " ";
	}

	/**
	 * insert 数据不properties的Map添加数据
	 * 
	 * @param table
	 * @param contents
	 * @return insert句子
	 */
	public static String insert(String table, Map<String, String> contents) {
		// Always "replace into", whatever the method name says. Example: table "social" with
		// {cid:"1", name:"O'Neil"} gives "replace into social (cid,name) values ('1','O''Neil')".
		String ret;
		ret = "replace into " + table;
		boolean first = true;
		Set<Entry<String, String>> set = contents.entrySet();
		for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			if (first) {
				first = false;
				ret += " (" + entry.getKey();
			} else {
				ret += ("," + entry.getKey());
			}
		}
		ret += (") values ");
		first = true;
		for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			String value = entry.getValue();
			value = escape(value);
			if (first) {
				first = false;
				ret += ("('" + value + "'");
			} else {
				ret += (",'" + value + "'");
			}
		}
		ret += (")");
		return ret;
	}

	/**
	 * Doubles single quotes so a value stays inside its single-quoted literal; null input gives
	 * null.
	 */
	private static String escape(String input) {
		String ret = null;
		if (input != null) {
			ret = input.replace("'", "''");
		}
		return ret;
	}

	/**
	 * The same for double-quoted literals: each " becomes "".
	 */
	private static String escapeDoubleQuoted(String input) {
		String ret = null;
		if (input != null) {
			ret = input.replace("\"", "\"\"");
		}
		return ret;
	}

	/**
	 * insert 数据不properties的Map添加数据
	 * 
	 * @param table
	 * @param contents
	 * @return insert句子
	 */
	public static String insert(String table, Map<String, String> contents, String sep) {
		String ret;
		ret = "replace into " + table;
		boolean first = true;
		Set<Entry<String, String>> set = contents.entrySet();
		for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			if (first) {
				first = false;
				ret += " (" + entry.getKey();
			} else {
				ret += ("," + entry.getKey());
			}
		}
		ret += (") values ");
		first = true;
		for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			String value = entry.getValue();
			// A sep of exactly a double quote gets double-quote escaping; any other sep gets
			// single-quote doubling, so sep "'" produces the same text as the two-argument insert.
			if ("\"".equals(sep)) {
				value = escapeDoubleQuoted(value);
			} else {
				value = escape(value);
			}
			if (first) {
				first = false;
				ret += ("(" + sep + value + sep);
			} else {
				ret += ("," + sep + value + sep);
			}
		}
		ret += (")");
		return ret;
	}

	/**
	 * insert 数据不properties的Map添加数据
	 * 
	 * @param type
	 * @param table
	 * @param contents
	 * @return insert句子
	 */
	public static String insert(String type, String table,
			Map<String, String> contents) {
		String ret;
		// No space is added between type and table, so type must end with one, for example "insert
		// into " followed by "social".
		ret = type + table;
		boolean first = true;
		Set<Entry<String, String>> set = contents.entrySet();
		for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			if (first) {
				first = false;
				ret += (" (" + entry.getKey());
			} else {
				ret += ("," + entry.getKey());
			}
		}
		ret += (") values ");
		first = true;
		for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			// Every value here is double-quoted, including numeric ones.
			String value = escapeDoubleQuoted(entry.getValue());
			if (first) {
				first = false;
				ret += ("(\"" + value + "\"");
			} else {
				ret += (",\"" + value + "\"");
			}
		}
		ret += (")");
		return ret;
	}

	/**
	 * 在给出的句子后加上添加字段
	 * 
	 * @param target
	 * @param col
	 * @param type
	 *            0,1,2
	 * @return 修改后的句子
	 */
	public static String addColum(String target, String col, int type) {
		// Position code: 0 opens the list, 2 adds a middle column, 1 adds the last one and closes
		// it. Example: "insert into t" with a/0, b/2, c/1 gives "insert into t (a,b,c)". Any other
		// code leaves target unchanged.
		if (type == 0) {
			target += (" (" + col);
		} else if (type == 1) {
			target += ("," + col + ")");
		} else if (type == 2) {
			target += ("," + col);
		}
		return target;
	}

	/**
	 * 在给出的句子后加上添加字段值
	 * 
	 * @param target
	 * @param value
	 * @param vtype
	 *            0 数字格式（long型），其他 字符串格式
	 * @param type
	 *            0,1,2
	 * @return 修改后的句子,
	 */
	public static String addValue(String target, String value, int vtype,
			int type) {
		// vtype 0 inserts the value bare as a number and skips escaping; any other vtype
		// double-quotes it.
		if (vtype != 0) {
			value = escapeDoubleQuoted(value);
		}
		// Position code 0 also writes the " values (" keyword, so after the column list a call
		// with 0 then 1 gives " values (5,\"x\")".
		if (type == 0) {
			if (vtype == 0) {
				target += (" values (" + value);
			} else {
				target += (" values (\"" + value + "\"");
			}
		} else if (type == 1) {
			if (vtype == 0) {
				target += ("," + value + ")");
			} else {
				target += (",\"" + value + "\")");
			}

		} else if (type == 2) {
			if (vtype == 0) {
				target += ("," + value);
			} else {
				target += (",\"" + value + "\"");
			}

		}
		return target;
	}

	/**
	 * Same as addValue except that position 0 opens a bare "(" without the "values" keyword.
	 */
	public static String addValuePair(String target, String value, int vtype,
			int type) {
		if (vtype != 0) {
			value = escapeDoubleQuoted(value);
		}
		if (type == 0) {
			if (vtype == 0) {
				target += (" (" + value);
			} else {
				target += (" (\"" + value + "\"");
			}
		} else if (type == 1) {
			if (vtype == 0) {
				target += ("," + value + ")");
			} else {
				target += (",\"" + value + "\")");
			}

		} else if (type == 2) {
			if (vtype == 0) {
				target += ("," + value);
			} else {
				target += (",\"" + value + "\"");
			}

		}
		return target;
	}
}
