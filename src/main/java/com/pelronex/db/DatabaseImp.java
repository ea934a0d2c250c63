/*
 * Keeps a local SQLite store of eleven tables that the app's screens read in place of asking the
 * server. Call open() before any read or write, because db stays null until then, and call close()
 * when done. Every write goes through values(), which builds ContentValues from name/value pairs.
 * Every read goes through list() or first(), with a Row lambda that maps one cursor row to a
 * model. Each save method except the favourites one uses replace, so an incoming row overwrites
 * the whole stored row with the same id. Rows missing from a later save stay in place, so the
 * clear_ methods come first when a full refresh is wanted.
 */
package com.pelronex.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelronex.models.Bonus;
import com.pelronex.models.Bonus_Stage;
import com.pelronex.models.Discovery;
import com.pelronex.models.Favorite;
import com.pelronex.models.InvitationRegister;
import com.pelronex.models.Invitations;
import com.pelronex.models.Person;
import com.pelronex.models.Seed;
import com.pelronex.models.Userd;
import com.pelronex.models.Withdraw;
import com.pelronex.models.WithdrawAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Local copy of the server's data. Rows keep the server ids; dates are stored as
 * "yyyy-MM-dd HH:mm:ss" text.
 */
@SuppressLint("SimpleDateFormat")
public class DatabaseImp {

	private static final String DB_NAME = "pelronex.db";
	/**
	 * When this number is raised, onUpgrade drops every table in TABLES and recreates it empty,
	 * and all stored rows are lost.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Must name every table created in CREATE. onUpgrade drops only these, and CREATE TABLE has no
	 * IF NOT EXISTS, so a table that survives the drop would make onCreate throw.
	 */
	private static final String[] TABLES = { "SeedTable", "StageTable", "FavoriteTable", "DiscoveryTable",
			"PersonTable", "BonusTable", "WithdrawTable", "WithdrawAccountTable", "InvitationsTable",
			"UserdTable", "InvitationRegisterTable" };

	/**
	 * FavoriteTable has no primary key: the UNIQUE seed_id is what keeps one favourite per seed,
	 * and its id may be NULL. SeedTable.supported holds 0 or 1.
	 */
	private static final String[] CREATE = {
			"CREATE TABLE SeedTable (id INTEGER PRIMARY KEY, name TEXT, type TEXT, description TEXT, online TEXT,"
					+ " link_for_sale TEXT, contact TEXT, address TEXT, image_str TEXT, seed_status TEXT, supported INTEGER)",
			"CREATE TABLE StageTable (id INTEGER PRIMARY KEY, seed_id INTEGER, amount REAL, expire_date TEXT,"
					+ " expired TEXT, recursive TEXT)",
			"CREATE TABLE FavoriteTable (id INTEGER, seed_id INTEGER UNIQUE)",
			"CREATE TABLE DiscoveryTable (id INTEGER PRIMARY KEY, seed_id INTEGER)",
			"CREATE TABLE PersonTable (id INTEGER PRIMARY KEY, person_status TEXT, feedback TEXT, address TEXT)",
			"CREATE TABLE BonusTable (id INTEGER PRIMARY KEY, seed_id INTEGER, amount REAL, date TEXT, receiver INTEGER)",
			"CREATE TABLE WithdrawTable (id INTEGER PRIMARY KEY, account_id INTEGER, amount TEXT, withdraw_status TEXT, date TEXT)",
			"CREATE TABLE WithdrawAccountTable (id INTEGER PRIMARY KEY, bank TEXT, account_no TEXT, account_name TEXT)",
			"CREATE TABLE InvitationsTable (id INTEGER PRIMARY KEY, sender_id INTEGER, receiver_account TEXT,"
					+ " seed_id INTEGER, replied TEXT, date TEXT)",
			"CREATE TABLE UserdTable (id INTEGER PRIMARY KEY, account TEXT, nickname TEXT, profile_img TEXT)",
			"CREATE TABLE InvitationRegisterTable (id INTEGER PRIMARY KEY, invitation_code TEXT, used TEXT)" };

	/**
	 * SQLiteOpenHelper runs onCreate the first time the file is opened, and onUpgrade when the
	 * stored version is lower than DB_VERSION.
	 */
	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String sql : CREATE)
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (String table : TABLES)
				db.execSQL("DROP TABLE IF EXISTS " + table);
			onCreate(db);
		}
	}

	/**
	 * Maps the cursor's current row to a model. list() calls it once per row and then closes the
	 * cursor, so an implementation must not keep the cursor.
	 */
	private interface Row<T> {
		T read(Cursor c);
	}

	private final DbHelper helper;
	/**
	 * Null until open() runs, and every data method uses it directly. After close() it still
	 * refers to the closed database, so open() must run again before any further use.
	 */
	private SQLiteDatabase db;

	public DatabaseImp(Context context) {
		helper = new DbHelper(context);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	/* ---------- seeds ---------- */

	public void clear_seed_list() {
		// A null where clause deletes every row in the table.
		db.delete("SeedTable", null, null);
	}

	/**
	 * Not-supported seeds are written first with supported 0, then supported seeds with 1. A seed
	 * found in both lists ends with 1, because the second replace wins.
	 */
	public void save_seeds_server_to_db(ArrayList<Seed> notSupported, ArrayList<Seed> supported) {
		save_seeds(notSupported, 0);
		save_seeds(supported, 1);
	}

	private void save_seeds(ArrayList<Seed> seeds, int supported) {
		// Replace works on the primary key id. An existing seed with the same id is overwritten in
		// every column, including supported.
		for (Seed s : seeds)
			db.replace("SeedTable", null, values("id", s.id, "name", s.name, "type", s.type, "description", s.description,
					"online", s.online, "link_for_sale", s.link_for_sale, "contact", s.contact, "address", s.address,
					"image_str", s.image_str, "seed_status", s.seed_status, "supported", supported));
	}

	/** Supported seeds first, then the rest, each group by id. */
	public ArrayList<Seed> get_seeds() {
		return list(SEED, "SELECT * FROM SeedTable ORDER BY supported DESC, id");
	}

	public Seed get_seed_with_id(Long id) {
		return first(SEED, "SELECT * FROM SeedTable WHERE id = ?", String.valueOf(id));
	}

	public String get_seedname_with_id(Long id) {
		Seed seed = get_seed_with_id(id);
		return seed == null ? null : seed.getName();
	}

	/* ---------- stages ---------- */

	public void clear_bonus_stage_list() {
		db.delete("StageTable", null, null);
	}

	public void save_stages_server_to_db(ArrayList<Bonus_Stage> stages) {
		for (Bonus_Stage s : stages)
			db.replace("StageTable", null, values("id", s.id, "seed_id", s.seed_id, "amount", s.amount,
					"expire_date", format(s.expire_date), "expired", s.expired, "recursive", s.recursive));
	}

	/**
	 * The seed's newest stage. Without one: a stage with seed_id null, amount 0, expired "true" and
	 * recursive "false".
	 */
	public Bonus_Stage get_stage_with_seedid(Long seedId) {
		// The highest id counts as newest. first() adds LIMIT 1, so only that row is mapped.
		Bonus_Stage stage = first(STAGE, "SELECT * FROM StageTable WHERE seed_id = ? ORDER BY id DESC",
				String.valueOf(seedId));
		// Callers always get a non-null stage. In this default, id, seed_id and expire_date stay
		// null.
		if (stage == null) {
			stage = new Bonus_Stage();
			stage.amount = 0;
			stage.expired = "true";
			stage.recursive = "false";
		}
		return stage;
	}

	/* ---------- favourites (one row per seed) ---------- */

	public void save_favorites_server_to_db(ArrayList<Favorite> favorites) {
		for (Favorite f : favorites)
			db.insertWithOnConflict("FavoriteTable", null, values("id", f.id, "seed_id", f.seed_id),
					SQLiteDatabase.CONFLICT_IGNORE);
	}

	public Boolean favorite_exist(String seedId) {
		// SQLite gives the text argument numeric affinity when it is compared with the INTEGER
		// column, so "12" matches 12. The result is never null.
		return first(c -> c.getLong(0), "SELECT seed_id FROM FavoriteTable WHERE seed_id = ?", seedId) != null;
	}

	public void save_favorite(String seedId) {
		// Long.parseLong throws NumberFormatException for null or non-numeric text. A favourite
		// saved here has a NULL id.
		db.insertWithOnConflict("FavoriteTable", null, values("seed_id", Long.parseLong(seedId)),
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void remove_favorite(String seedId) {
		// Removes the row whatever its id. Nothing happens if no row matches.
		db.delete("FavoriteTable", "seed_id = ?", new String[] { seedId });
	}

	public ArrayList<Seed> get_favorite_seeds() {
		// The join drops favourites whose seed is not in SeedTable. FavoriteTable's implicit rowid
		// grows with each insert, so the order is the order of insertion: favouriting seed 7 and
		// then seed 3 gives [7, 3].
		return list(SEED, "SELECT s.* FROM SeedTable s JOIN FavoriteTable f ON s.id = f.seed_id ORDER BY f.rowid");
	}

	/* ---------- discovery ---------- */

	public void clear_discovery() {
		db.delete("DiscoveryTable", null, null);
	}

	public void save_discovery_list(ArrayList<Discovery> discoveries) {
		for (Discovery d : discoveries)
			db.replace("DiscoveryTable", null, values("id", d.id, "seed_id", d.seed_id));
	}

	/* ---------- person ---------- */

	public Person findPersonById(Long id) {
		// Returns null when no row matches. The constructor arguments are id, status, feedback and
		// address, in that order.
		return first(c -> new Person(lng(c, "id"), str(c, "person_status"), str(c, "feedback"), str(c, "address")),
				"SELECT * FROM PersonTable WHERE id = ?", String.valueOf(id));
	}

	public void removePerson(Long id) {
		db.delete("PersonTable", "id = ?", new String[] { String.valueOf(id) });
	}

	public void save_person(Person p) {
		// Replace overwrites every column of the person, so null fields in p become NULL in the
		// table.
		db.replace("PersonTable", null, values("id", p.id, "person_status", p.person_status, "feedback", p.feedback,
				"address", p.address));
	}

	/* ---------- bonus ---------- */

	public void clear_bonus() {
		db.delete("BonusTable", null, null);
	}

	public void save_bonus_server_to_db(ArrayList<Bonus> bonuses) {
		for (Bonus b : bonuses)
			db.replace("BonusTable", null, values("id", b.id, "seed_id", b.seed_id, "amount", b.amount,
					"date", format(b.date), "receiver", b.receiver));
	}

	/** Bonuses received by the user. */
	public ArrayList<Bonus> get_bonus_in_list(Long userId) {
		// Same mapping as the stored columns. date() turns text it cannot parse into a null date
		// and does not fail the whole list.
		return list(c -> {
			Bonus b = new Bonus();
			b.id = lng(c, "id");
			b.seed_id = lng(c, "seed_id");
			b.amount = c.getDouble(c.getColumnIndexOrThrow("amount"));
			b.date = date(c, "date");
			b.receiver = lng(c, "receiver");
			return b;
		}, "SELECT * FROM BonusTable WHERE receiver = ?", String.valueOf(userId));
	}

	/* ---------- withdrawals ---------- */

	public void clear_withdraw_list() {
		db.delete("WithdrawTable", null, null);
	}

	public void save_withdraw_list(ArrayList<Withdraw> withdraws) {
		// amount is a TEXT column here, so values() stores w.amount through toString().
		for (Withdraw w : withdraws)
			db.replace("WithdrawTable", null, values("id", w.id, "account_id", w.account_id, "amount", w.amount,
					"withdraw_status", w.withdraw_status, "date", format(w.date)));
	}

	public ArrayList<Withdraw> get_withdraw_list() {
		// The query has no ORDER BY, so callers must not rely on the order of rows.
		return list(WITHDRAW, "SELECT * FROM WithdrawTable");
	}

	public Withdraw get_withdraw_with_id(Long id) {
		return first(WITHDRAW, "SELECT * FROM WithdrawTable WHERE id = ?", String.valueOf(id));
	}

	public void update_withdraw_status(Long id, String status) {
		// Changes only withdraw_status. An id that is not stored updates zero rows, and no new row
		// is inserted.
		db.update("WithdrawTable", values("withdraw_status", status), "id = ?", new String[] { String.valueOf(id) });
	}

	/* ---------- withdraw accounts ---------- */

	public boolean isTableExists(String table) {
		// True only when a table with exactly this name exists. The name is bound as a parameter.
		return first(c -> c.getString(0), "SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				table) != null;
	}

	public void clear_withdraw_account() {
		db.delete("WithdrawAccountTable", null, null);
	}

	public void save_withdraw_account_to_db(ArrayList<WithdrawAccount> accounts) {
		for (WithdrawAccount a : accounts)
			db.replace("WithdrawAccountTable", null, values("id", a.id, "bank", a.bank, "account_no", a.account_no,
					"account_name", a.account_name));
	}

	public WithdrawAccount get_withdraw_account_with_id(Long id) {
		// Returns null when no account has this id.
		return first(c -> {
			WithdrawAccount a = new WithdrawAccount();
			a.id = lng(c, "id");
			a.bank = str(c, "bank");
			a.account_no = str(c, "account_no");
			a.account_name = str(c, "account_name");
			return a;
		}, "SELECT * FROM WithdrawAccountTable WHERE id = ?", String.valueOf(id));
	}

	/* ---------- invitations ---------- */

	public void clear_invitation() {
		db.delete("InvitationsTable", null, null);
	}

	public void save_invitations_list(ArrayList<Invitations> invitations) {
		for (Invitations i : invitations)
			db.replace("InvitationsTable", null, values("id", i.id, "sender_id", i.sender_id, "receiver_account",
					i.receiver_account, "seed_id", i.seed_id, "replied", i.replied, "date", format(i.date)));
	}

	/** Invitations sent by the user. */
	public ArrayList<Invitations> get_invitation_with_id(Long userId) {
		// userId is matched against sender_id, not against the invitation's own id.
		return list(INVITATION, "SELECT * FROM InvitationsTable WHERE sender_id = ?", String.valueOf(userId));
	}

	/** Invitations received by the account. */
	public ArrayList<Invitations> get_received_invitation_list(String account) {
		// receiver_account is TEXT, so the account must match exactly.
		return list(INVITATION, "SELECT * FROM InvitationsTable WHERE receiver_account = ?", account);
	}

	/* ---------- users ---------- */

	public void save_userd_list(ArrayList<Userd> users) {
		for (Userd u : users)
			db.replace("UserdTable", null, values("id", u.id, "account", u.account, "nickname", u.nickname,
					"profile_img", u.profile_img));
	}

	/**
	 * Returns the whole user row, or null. Calling get_nickname_with_id with a null literal will
	 * not compile, because it matches both this overload and the String one.
	 */
	public Userd get_nickname_with_id(Long id) {
		return first(c -> {
			Userd u = new Userd();
			u.id = lng(c, "id");
			u.account = str(c, "account");
			u.nickname = str(c, "nickname");
			u.profile_img = str(c, "profile_img");
			return u;
		}, "SELECT * FROM UserdTable WHERE id = ?", String.valueOf(id));
	}

	public String get_nickname_with_id(String account) {
		// Null both when no user has this account and when the user's nickname is NULL; the caller
		// cannot tell these cases apart.
		return first(c -> c.getString(0), "SELECT nickname FROM UserdTable WHERE account = ?", account);
	}

	/* ---------- merchant codes ---------- */

	public void clear_invitation_register() {
		db.delete("InvitationRegisterTable", null, null);
	}

	public void save_invitation_register_list(ArrayList<InvitationRegister> registers) {
		for (InvitationRegister r : registers)
			db.replace("InvitationRegisterTable", null, values("id", r.id, "invitation_code", r.invitation_code,
					"used", r.used));
	}

	public ArrayList<InvitationRegister> get_unused_invitation_register_list() {
		return list(c -> {
			InvitationRegister r = new InvitationRegister();
			r.id = lng(c, "id");
			r.invitation_code = str(c, "invitation_code");
			r.used = str(c, "used");
			return r;
		}, "SELECT * FROM InvitationRegisterTable WHERE used IS NOT ? ORDER BY id", "true");
	}

	/* ---------- cursor -> model ---------- */

	private static final Row<Seed> SEED = c -> new Seed(lng(c, "id"), str(c, "name"), str(c, "type"),
			str(c, "description"), str(c, "online"), str(c, "link_for_sale"), str(c, "contact"), str(c, "address"),
			str(c, "image_str"), str(c, "seed_status"), c.getInt(c.getColumnIndexOrThrow("supported")));

	/**
	 * Used by get_stage_with_seedid. An expire_date that cannot be parsed becomes null.
	 */
	private static final Row<Bonus_Stage> STAGE = c -> {
		Bonus_Stage s = new Bonus_Stage();
		s.id = lng(c, "id");
		s.seed_id = lng(c, "seed_id");
		s.amount = c.getDouble(c.getColumnIndexOrThrow("amount"));
		s.expire_date = date(c, "expire_date");
		s.expired = str(c, "expired");
		s.recursive = str(c, "recursive");
		return s;
	};

	/**
	 * Shared by get_withdraw_list and get_withdraw_with_id. amount is read back as text.
	 */
	private static final Row<Withdraw> WITHDRAW = c -> {
		Withdraw w = new Withdraw();
		w.id = lng(c, "id");
		w.account_id = lng(c, "account_id");
		w.amount = str(c, "amount");
		w.withdraw_status = str(c, "withdraw_status");
		w.date = date(c, "date");
		return w;
	};

	/**
	 * Shared by the sent and received invitation queries, so both return the same fields.
	 */
	private static final Row<Invitations> INVITATION = c -> {
		Invitations i = new Invitations();
		i.id = lng(c, "id");
		i.sender_id = lng(c, "sender_id");
		i.receiver_account = str(c, "receiver_account");
		i.seed_id = lng(c, "seed_id");
		i.replied = str(c, "replied");
		i.date = date(c, "date");
		return i;
	};

	/* ---------- helpers ---------- */

	private <T> ArrayList<T> list(Row<T> row, String sql, String... args) {
		ArrayList<T> result = new ArrayList<T>();
		Cursor c = db.rawQuery(sql, args);
		// The finally block closes the cursor even when row.read throws. The bound strings take
		// numeric affinity against INTEGER columns, so String.valueOf(id) matches stored numbers.
		try {
			while (c.moveToNext())
				result.add(row.read(c));
		} finally {
			c.close();
		}
		return result;
	}

	private <T> T first(Row<T> row, String sql, String... args) {
		// Appends " LIMIT 1", so sql must not already contain LIMIT, though it may end in ORDER
		// BY. An empty result gives null.
		ArrayList<T> result = list(row, sql + " LIMIT 1", args);
		return result.isEmpty() ? null : result.get(0);
	}

	/** ContentValues from name/value pairs; null values stay NULL. */
	private static ContentValues values(Object... pairs) {
		ContentValues cv = new ContentValues();
		// Arguments must alternate String key and value. An odd count throws
		// ArrayIndexOutOfBoundsException at pairs[i + 1], and a non-String key throws
		// ClassCastException. For example, values("id", 5L, "name", null) gives id 5 and name
		// NULL.
		for (int i = 0; i < pairs.length; i += 2) {
			String key = (String) pairs[i];
			Object v = pairs[i + 1];
			if (v == null)
				cv.putNull(key);
			else if (v instanceof Long)
				cv.put(key, (Long) v);
			else if (v instanceof Integer)
				cv.put(key, (Integer) v);
			else if (v instanceof Double)
				cv.put(key, (Double) v);
			else
				cv.put(key, v.toString());
		}
		return cv;
	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the result,
	 * so each reader's SELECT must include every column it reads. SELECT * does.
	 */
	private static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static Long lng(Cursor c, String column) {
		int i = c.getColumnIndexOrThrow(column);
		// Returns null for NULL instead of getLong's 0, so a nullable id such as a favourite's
		// stays null when read back.
		return c.isNull(i) ? null : c.getLong(i);
	}

	private static String format(Date date) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
		// Milliseconds are dropped: 12:30:45.678 is stored as 12:30:45 and read back as
		// 12:30:45.000, in the default time zone.
		return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	private static Date date(Cursor c, String column) {
		String s = str(c, column);
		if (s == null)
			return null;
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
