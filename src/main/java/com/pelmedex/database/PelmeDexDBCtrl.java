/*
 * Keeps one SQLite database per email and hands the same open handle to twelve table controllers,
 * so each controller reads and writes its own tables through a shared connection. init picks the
 * storage: SDCardSqlDB when the SD card is available, otherwise MemeorySqlDB. While the database
 * is being opened, the create and upgrade callbacks are passed on to every controller in a fixed
 * order. Most public methods only pass their arguments to one controller. SD card changes close
 * the handle and reopen it on the other storage, and releaseSource closes it and stops listening
 * for those changes.
 */
package com.pelmedex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelmedex.bean.Area;

import java.util.List;

public class PelmeDexDBCtrl implements InnerDBCtrl, SDCardStatusChangedCtrl {

	public static int DB_VERSION = 18;

	/**
	 * mctx and memail must be set before init, because init builds the helper from mctx and the
	 * email. Registering with SDCardAccessor comes after the first open, so a change event finds a
	 * handle to close.
	 */
	public PelmeDexDBCtrl(Context context, String email) {

		mctx = context;
		memail = email;
		init(memail, SDCardAccessor.isSDCardAvailable());
		SDCardAccessor.advise(this, mctx);
	}

	/**
	 * Does nothing when no database is open. Pair it with endTransaction.
	 */
	public void beginTransaction() {
		if (m_db != null)
			m_db.beginTransaction();
	}

	/**
	 * Always marks the transaction successful before ending it, so everything since
	 * beginTransaction is committed. There is no way here to roll back.
	 */
	public void endTransaction() {
		if (m_db != null) {
			m_db.setTransactionSuccessful();
			m_db.endTransaction();
		}
	}

	/**
	 * Opens only when m_db is null, so a caller switching storage must close and null m_db first,
	 * as the two SD card callbacks do. The two branches differ only in the helper class.
	 */
	private void init(String email, boolean sdcard) {
		if (sdcard) {
			if (m_db == null) {
				try {
					SDCardSqlDB db = new SDCardSqlDB(mctx, email);
					// The helper gets this object before the database is opened, so its create and
					// upgrade steps can reach onDBCreate and onDBUpgrade.
					db.setDBCtrl(this);
					m_db = db.getWritableDatabase();
					// Every controller gets the same handle. A new controller must be added here
					// in both branches, and also in onDBCreate and onDBUpgrade.
					msocialDataCtrl.setDB(m_db);
					mNewsCtrl.setDB(m_db);
					mmemberDataCtrl.setDB(m_db);
					mtalkMsgDataCtrl.setDB(m_db);
					mCfigCtr.setDB(m_db);
					mDraftCtr.setDB(m_db);
					mcacheCtrl.setDB(m_db);
					mnotifyCtrl.setDB(m_db);
					mRUPubSpaceCtrl.setDB(m_db);
					mSpaceKeywordCtrl.setDB(m_db);
					mCategoryDataCtrl.setDB(m_db);
					mAreaDataCtrl.setDB(m_db);
				} catch (Exception e) {
					// A failed open is only printed: m_db stays null, so the null-guarded methods
					// do nothing, while the controllers keep whatever handle they had before.
					e.printStackTrace();
				}
			}
		} else {
			if (m_db == null) {
				try {
					MemeorySqlDB db = new MemeorySqlDB(mctx, email);
					db.setDBCtrl(this);
					m_db = db.getWritableDatabase();
					msocialDataCtrl.setDB(m_db);
					mNewsCtrl.setDB(m_db);
					mmemberDataCtrl.setDB(m_db);
					mtalkMsgDataCtrl.setDB(m_db);
					mCfigCtr.setDB(m_db);
					mDraftCtr.setDB(m_db);
					mcacheCtrl.setDB(m_db);
					mnotifyCtrl.setDB(m_db);
					mRUPubSpaceCtrl.setDB(m_db);
					mSpaceKeywordCtrl.setDB(m_db);
					mCategoryDataCtrl.setDB(m_db);
					mAreaDataCtrl.setDB(m_db);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The null check means a handle is closed at most once. The SD card listener is removed even
	 * when no database is open.
	 */
	public void releaseSource() {
		if (m_db != null) {
			m_db.close();
			m_db = null;
		}

		SDCardAccessor.unadvise(this);
	}

	/**
	 * Each controller creates its tables on the db passed in, not on m_db, which is assigned only
	 * after the open returns.
	 */
	@Override
	public void onDBCreate(SQLiteDatabase db) {
		msocialDataCtrl.onCreate(db);
		mNewsCtrl.onCreate(db);
		mmemberDataCtrl.onCreate(db);
		mtalkMsgDataCtrl.onCreate(db);
		mCfigCtr.onCreate(db);
		mDraftCtr.onCreate(db);
		mcacheCtrl.onCreate(db);
		mnotifyCtrl.onCreate(db);
		mRUPubSpaceCtrl.onCreate(db);
		mSpaceKeywordCtrl.onCreate(db);
		mCategoryDataCtrl.onCreate(db);
		mAreaDataCtrl.onCreate(db);

	}

	/**
	 * Every controller receives the same version pair, for example 17 and DB_VERSION 18, and
	 * decides for itself which steps to run.
	 */
	@Override
	public void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		msocialDataCtrl.onUpgrade(db, oldVersion, newVersion);
		mNewsCtrl.onUpgrade(db, oldVersion, newVersion);
		mmemberDataCtrl.onUpgrade(db, oldVersion, newVersion);
		mtalkMsgDataCtrl.onUpgrade(db, oldVersion, newVersion);
		mCfigCtr.onUpgrade(db, oldVersion, newVersion);
		mDraftCtr.onUpgrade(db, oldVersion, newVersion);
		mcacheCtrl.onUpgrade(db, oldVersion, newVersion);
		mnotifyCtrl.onUpgrade(db, oldVersion, newVersion);
		mRUPubSpaceCtrl.onUpgrade(db, oldVersion, newVersion);
		mSpaceKeywordCtrl.onUpgrade(db, oldVersion, newVersion);
		mCategoryDataCtrl.onUpgrade(db, oldVersion, newVersion);
		mAreaDataCtrl.onUpgrade(db, oldVersion, newVersion);
	}

	public DraftDataCtrl getDraftDataCtrl() {
		return mDraftCtr;
	}

	public CacheDataCtrl getCacheDataCtrl() {
		return mcacheCtrl;
	}

	public NotifyDataCtrl getNotifyDataCtrl() {
		return mnotifyCtrl;
	}

	public RUPublicSpaceDataCtrl getRUPubSpaceCtrl() {
		return mRUPubSpaceCtrl;
	}

	public KeywordDataCtrl getSpaceKeywordCtrl() {
		return mSpaceKeywordCtrl;
	}

	public CategoryDataCtrl getCategoryDataCtrl() {
		return mCategoryDataCtrl;
	}

	/**
	 * From here on, most methods only pass their arguments to the matching controller and return
	 * its result unchanged.
	 */
	public void insertSocialData(List<Social> socials) {
		msocialDataCtrl.insertSocialsData(socials);
	}

	public List<Social> getSocialList() {
		return msocialDataCtrl.getSocialList();
	}

	// 添加行业分类
	public void insertCategoryData(List<Category> list) {
		mCategoryDataCtrl.insertCategorys(list);
	}

	public List<Category> getCategorys(String catid, String parentid,
			String catename) {
		return mCategoryDataCtrl.getCategoryNodes(catid, parentid, catename);
	}

	public Area getArea(String aid) {
		return mAreaDataCtrl.getAreaNode(aid);
	}

	// 添加地区信息
	public void inertAreaData(List<Area> list) {
		mAreaDataCtrl.insertAreas(list);
	}

	public List<Area> getAreas(String pid) {
		return mAreaDataCtrl.getAreaNodes(pid);
	}

	public void insertMemberData(List<Member> list) {
		mmemberDataCtrl.insertMembers(list);
	}

	public void insertMylovers(List<Member> list) {
		mmemberDataCtrl.insertMylovers(list);
	}

	public void insertMylover(Member m) {
		mmemberDataCtrl.insertMylvoer(m);
	}

	/**
	 * 判读用户是否是我爱的
	 */
	public boolean isMylover(Member m) {
		return mmemberDataCtrl.isMylvoer(m);
	}

	/**
	 * 取消用户关注关系
	 */
	public void cancelFocusMember(Member m) {
		mmemberDataCtrl.cancelFocusMember(m);
	}

	// 插入聊天信息配对相关数据
	public void insertTalkPairsData(List<MsgPairRec> list) {
		mtalkMsgDataCtrl.insertLetterPairs(list);
	}

	public void clearLetterPairs() {
		mtalkMsgDataCtrl.clearLetterPairs();
	}

	// 插入聊天详细信息
	public void insertTalkMsgDetailsData(List<MsgDetailRec> list) {
		mtalkMsgDataCtrl.insertLetters(list);
	}

	public void clearUnReadTalkMsgDetailsData(String tid) {
		mtalkMsgDataCtrl.clearUnReadTalkMsgDetailsData(tid);
	}

	public void deletePairLetters(String sid, String tid) {
		mtalkMsgDataCtrl.deletePairLetters(sid, tid);
	}

	// 插入一条新数据
	public void insertTalkMsgDetailData(MsgDetailRec rec) {
		mtalkMsgDataCtrl.insertLetter(rec);
	}

	public void insertMember(Member m) {
		mmemberDataCtrl.insertMember(m, false);
	}

	/**
	 * 插入联系人
	 */
	public void insertContact(Member m) {
		mmemberDataCtrl.insertContact(m);

	}

	public void deleteFocusMembers(String cid) {
		mmemberDataCtrl.deleteFocusMembers(cid);
	}

	/**
	 * 获取联系人列表
	 */
	public List<Member> getMemberListContact(String cid) {
		return mmemberDataCtrl.getMemberListContact(cid);
	}

	public List<MsgPairRec> getTalkPairs(String cid) {
		return mtalkMsgDataCtrl.getLetterPairsList(cid);
	}

	public List<MsgDetailRec> getTalkDetails(String sid, String tid) {
		return mtalkMsgDataCtrl.getLettersList(sid, tid);
	}

	public List<Member> getMemberListMyFocus(String cid) {
		return mmemberDataCtrl.getMemberListMyFocus(cid);
	}

	public List<Member> getMemberList(String cid) {
		return mmemberDataCtrl.getMemberList(cid);
	}

	public Member getMemberByIds(String cid, String ids) {
		return mmemberDataCtrl.getMemberByIds(cid, ids);
	}

	public void addMySocial() {

	}

	public void addSocials() {

	}

	public void addMembers() {

	}

	/**
	 * The controllers are created when the fields are set, which happens before the constructor
	 * body runs, so init can call setDB on them right away.
	 */
	Context mctx;
	SocialDataCtrl msocialDataCtrl = new SocialDataCtrl();
	NewsDataCtrl mNewsCtrl = new NewsDataCtrl();
	MemberDataCtrl mmemberDataCtrl = new MemberDataCtrl();
	TalkMsgDataCtrl mtalkMsgDataCtrl = new TalkMsgDataCtrl();
	ConfigDataCtrl mCfigCtr = new ConfigDataCtrl();
	DraftDataCtrl mDraftCtr = new DraftDataCtrl();
	CacheDataCtrl mcacheCtrl = new CacheDataCtrl();
	NotifyDataCtrl mnotifyCtrl = new NotifyDataCtrl();
	RUPublicSpaceDataCtrl mRUPubSpaceCtrl = new RUPublicSpaceDataCtrl();
	KeywordDataCtrl mSpaceKeywordCtrl = new KeywordDataCtrl();
	CategoryDataCtrl mCategoryDataCtrl = new CategoryDataCtrl();
	AreaDataCtrl mAreaDataCtrl = new AreaDataCtrl();

	String memail;
	String mselfid;
	/**
	 * Null whenever no database is open: before init succeeds, after releaseSource, and for a
	 * moment during an SD card switch.
	 */
	private SQLiteDatabase m_db = null;

	/**
	 * True only if the mylove table has a row for the pair (mselfid, userid). For example, selfid
	 * "a" and userid "b" give true only when the row a/b exists.
	 */
	public boolean isMylover(String userid) {
		boolean b = false;
		String get = "select userid from mylove where selfid=?"
				+ " and userid=?";
		Cursor cur = null;
		// a null id can never match, so no query is run for it
		if (m_db != null && mselfid != null && userid != null) {
			cur = m_db.rawQuery(get, new String[] { mselfid, userid });
		}

		if (cur != null) {
			if (cur.moveToFirst()) {
				b = true;
			}

			// The cursor is closed on every path that opened it, whether or not a row was found.
			cur.close();
		}
		return b;
	}

	/**
	 * 攒暂未发送的微博
	 */
	public void insertDraft(DraftRec data) {
		mDraftCtr.insertDraftData(data);
	}

	public List<DraftRec> getAllDraft(String listid) {
		return mDraftCtr.getAllDraft(listid);
	}

	public void deleteOneDraft(String id) {
		mDraftCtr.deleteOne(id);
	}

	public void deleteAllDraft() {
		mDraftCtr.deleteAll();
	}

	public void insertNewsData(List<MiniBlog> socials, String cid, String type,
			String region) {
		mNewsCtrl.insertSocialsData(socials, cid, type, region);
	}

	/**
	 * Uses m_db directly with no null check, so call it only while the database is open. The two
	 * deletes run separately, so they are atomic only inside beginTransaction and endTransaction.
	 */
	public void deleteAllNewsAndCofig() {
		String sql1 = "delete from news";
		String sql2 = "delete from config";
		m_db.execSQL(sql1);
		m_db.execSQL(sql2);
	}

	public List<MiniBlog> getAllNews(String cid, String type, String region) {
		return mNewsCtrl.getAllNews(cid, type, region);
	}

	public int getLatestNewsNum(int cachetype, String identify, long time) {
		return mcacheCtrl.getLatestNewsNum(cachetype, identify, time);
	}

	public long getLatestNewsTime(int cachetype, String identify) {
		return mcacheCtrl.getLatestNewsTime(cachetype, identify);
	}

	public MiniBlog getOneNews(String id) {
		return mNewsCtrl.getOneNews(id);
	}

	@Override
	public void ChangedAvailable() {
		if (m_db != null) {
			m_db.close();
			m_db = null;
		}
		init(memail, true);
	}

	@Override
	public void ChangedUnAvailable() {

		if (m_db != null) {
			m_db.close();
			m_db = null;
		}
		init(memail, false);
	}
}
