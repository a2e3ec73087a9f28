/*
 * Builds the CREATE TABLE statements for five SQLite tables (tabdata, productdata, advdata,
 * msadata and managerdata) and converts between their rows and the bean classes in
 * com.ixsara.bean. Each table has three pieces: a create method that chains column names with type
 * suffixes into one statement, a ContentValues builder that maps a bean onto a row for insert or
 * update, and a Cursor reader that maps rows back into beans. Several column-name constants are
 * shared by more than one table, so a column written or read for a table must also appear in that
 * table's create statement. Bitmaps pass through BitmapUtil as byte arrays, and booleans are
 * stored as 1 or 0.
 */
package com.ixsara.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixsara.bean.AdvData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.MsaData;
import com.ixsara.bean.ProductData;
import com.ixsara.bean.TabData;
import com.ixsara.util.BitmapUtil;

import java.util.ArrayList;

/**
 * Every member is static, so the class is used without an instance; the public constants let other
 * code name the same tables and columns in its queries and selections.
 */
public class StringSQL {
	private static final String tag = "StringSQL";

	/**
	 * Ends in a space so the table name can be appended directly, giving for example "CREATE TABLE
	 * tabdata".
	 */
	private static final String CREATE_TABLE = "CREATE TABLE ";
	/**
	 * Each column-type suffix ends in ", " so columns can be chained one after another; every
	 * create method then trims the last two characters before closing the parenthesis.
	 */
	private static final String FIELDTYPE_INTEGERPRIMARYKEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT, ";
	private static final String FIELDTYPE_INTEGERPRIMARYKEY = " INTEGER PRIMARY KEY, ";
	private static final String FIELDTYPE_INTEGER = " INTEGER, ";
	private static final String FIELDTYPE_TEXT = " TEXT, ";
	private static final String FIELDTYPE_BLOB = " BLOB, ";
	
	public static final String TABLE_TABDATA = "tabdata";
	/**
	 * The autoincrement key is private and is never put into any ContentValues below, so SQLite
	 * assigns it on each insert and no reader copies it back into a bean.
	 */
	private static final String KEYID = "keyId";
	/**
	 * ID, NAME, TYPE and PARENTID are reused as column names in several tables, so renaming one
	 * changes the schema and the row mapping of every table that uses it.
	 */
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String TAG = "tag";
	public static final String PARENTID = "parentId";
	public static final String MDS = "mds";
	
	private static final String ICON = "icon";
	private static final String BITM = "bitm";
	/**
	 * Produces "CREATE TABLE tabdata(keyId INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT,
	 * type TEXT, tag TEXT, parentId TEXT, mds TEXT, icon TEXT, bitm BLOB)". The statement has no
	 * IF NOT EXISTS clause, so running it against a database that already holds the table fails.
	 */
	public static String getSQL_CreateTabData(){
		StringBuffer strSQLBuf = new StringBuffer();
		strSQLBuf.append(CREATE_TABLE).append(TABLE_TABDATA);
		strSQLBuf.append("(");
		strSQLBuf.append(KEYID).append(FIELDTYPE_INTEGERPRIMARYKEY_AUTOINCREMENT);
		strSQLBuf.append(ID).append(FIELDTYPE_TEXT);
		strSQLBuf.append(NAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(TYPE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(TAG).append(FIELDTYPE_TEXT);
		strSQLBuf.append(PARENTID).append(FIELDTYPE_TEXT);
		strSQLBuf.append(MDS).append(FIELDTYPE_TEXT);
		strSQLBuf.append(ICON).append(FIELDTYPE_TEXT);
		strSQLBuf.append(BITM).append(FIELDTYPE_BLOB);
		// The buffer ends with "bitm BLOB, "; deleting from length - 2 to length removes the
		// trailing comma and space, leaving "bitm BLOB" before ")" is appended. Without this step
		// the statement would end in ", )" and SQLite would reject it.
		strSQLBuf.delete(strSQLBuf.length() - 2, strSQLBuf.length()).append(")");
		return strSQLBuf.toString();
	}
	/**
	 * Maps every TabData field onto the column of the same role; the keys used here must match the
	 * columns created by getSQL_CreateTabData, or the insert has no column to put the value in.
	 */
	public static ContentValues getTabData(TabData tabData){
		ContentValues contentValues = new ContentValues();
		contentValues.put(ID, tabData.id);
		contentValues.put(NAME, tabData.name);
		contentValues.put(TYPE, tabData.type);
		contentValues.put(TAG, tabData.tag);
		contentValues.put(PARENTID, tabData.parentId);
		contentValues.put(MDS, tabData.mds);
		contentValues.put(ICON, tabData.icon);
		// The bitmap is turned into bytes by BitmapUtil so it can go into the BLOB column bitm;
		// the reader turns it back with Bytes2Bimap.
		contentValues.put(BITM, BitmapUtil.Bitmap2Bytes(tabData.bitm));
		return contentValues;
	}
	/**
	 * Reads every remaining row of the cursor into a new TabData each, in cursor order. The
	 * cursor's columns must include all nine names read below, since getColumnIndex returns -1 for
	 * a column that is absent.
	 */
	public static ArrayList<TabData> getTabData(Cursor cursor){
		ArrayList<TabData> vTabData = new ArrayList<TabData>();
		TabData tabData;
		// moveToNext starts from the cursor's current position: a fresh cursor sits before the
		// first row, so all rows are read, but rows the caller has already stepped past are
		// skipped. An empty cursor yields an empty list.
		while (cursor.moveToNext()) {
			tabData = new TabData();
			tabData.id = cursor.getString(cursor.getColumnIndex(ID));
			tabData.name = cursor.getString(cursor.getColumnIndex(NAME));
			tabData.type = cursor.getString(cursor.getColumnIndex(TYPE));
			tabData.tag = cursor.getString(cursor.getColumnIndex(TAG));
			tabData.parentId = cursor.getString(cursor.getColumnIndex(PARENTID));
			tabData.mds = cursor.getString(cursor.getColumnIndex(MDS));
			tabData.icon = cursor.getString(cursor.getColumnIndex(ICON));
			tabData.bitm = BitmapUtil.Bytes2Bimap(cursor.getBlob(cursor.getColumnIndex(BITM)));
			vTabData.add(tabData);
		}
		// The cursor is closed here even when it held no rows, so the caller must not use it after
		// this call.
		cursor.close();
		return vTabData;
	}
	
	/**
	 * Product rows keep their parent id in a column of their own, filled from a separate argument
	 * when written.
	 */
	public static final String TABLE_PRODUCTSDATA = "productdata";
	public static final String MADE = "made";
	public static final String ICONURL = "iconurl";
	public static final String FEE = "fee";
	public static final String SCORE = "score";
	public static final String AD = "ad";
	
	public static final String PACKAGENAME = "packagename";
	private static final String VERSIONNAME = "versionname";
	private static final String VERSIONCODE = "versioncode";
	private static final String DOWNLOADURL = "downloadurl";
	
	public static final String STRSTATISTICPARAM = "strStatisticparam";
	public static final String ILAYOUTTYPE = "iLayoutType";
	/**
	 * Score, version code and layout type are the INTEGER columns; all the others apart from the
	 * key are TEXT. The trailing ", " after iLayoutType is trimmed the same way as in the tabdata
	 * statement.
	 */
	public static String getSQL_CreateProductData(){
		StringBuffer strSQLBuf = new StringBuffer();
		strSQLBuf.append(CREATE_TABLE).append(TABLE_PRODUCTSDATA);
		strSQLBuf.append("(");
		strSQLBuf.append(KEYID).append(FIELDTYPE_INTEGERPRIMARYKEY_AUTOINCREMENT);
		strSQLBuf.append(ID).append(FIELDTYPE_TEXT);
		strSQLBuf.append(PARENTID).append(FIELDTYPE_TEXT);
		strSQLBuf.append(NAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(MADE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(ICONURL).append(FIELDTYPE_TEXT);
		strSQLBuf.append(FEE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(SCORE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(TYPE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(AD).append(FIELDTYPE_TEXT);
		strSQLBuf.append(PACKAGENAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(VERSIONNAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(VERSIONCODE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(DOWNLOADURL).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRSTATISTICPARAM).append(FIELDTYPE_TEXT);
		strSQLBuf.append(ILAYOUTTYPE).append(FIELDTYPE_INTEGER);
		strSQLBuf.delete(strSQLBuf.length() - 2, strSQLBuf.length()).append(")");
		return strSQLBuf.toString();
	}
	/**
	 * The parent id comes from the parentId argument rather than from the bean, so one ProductData
	 * can be stored under whichever parent the caller names.
	 */
	public static ContentValues getProductData(ProductData productData, String parentId){
		ContentValues contentValues = new ContentValues();
		contentValues.put(ID, productData.strId);
		contentValues.put(PARENTID, parentId);
		contentValues.put(NAME, productData.strName);
		contentValues.put(MADE, productData.strMade);
		contentValues.put(ICONURL, productData.strIconUrl);
		contentValues.put(FEE, productData.strFee);
		contentValues.put(SCORE, productData.strScore);
		contentValues.put(TYPE, productData.strType);
		contentValues.put(AD, productData.strAd);
		
		contentValues.put(PACKAGENAME, productData.strPackageName);
		contentValues.put(VERSIONNAME, productData.strVersionName);
		contentValues.put(VERSIONCODE, productData.iVersionCode);
		contentValues.put(DOWNLOADURL, productData.strDownloadUrl);
		contentValues.put(STRSTATISTICPARAM, productData.strStatisticParam);
		contentValues.put(ILAYOUTTYPE, productData.iLayoutType);
		return contentValues;
	}
	/**
	 * Same loop, close and empty-cursor behaviour as the tabdata reader; the parentId column is
	 * read back into strPartentId, the bean field paired with the separate argument of the writer.
	 */
	public static ArrayList<ProductData> getProductData(Cursor cursor){
		ArrayList<ProductData> vProData = new ArrayList<ProductData>();
		ProductData productData;
		while (cursor.moveToNext()) {
			productData = new ProductData();
			productData.strId = cursor.getString(cursor.getColumnIndex(ID));
			productData.strPartentId = cursor.getString(cursor.getColumnIndex(PARENTID));
			productData.strName = cursor.getString(cursor.getColumnIndex(NAME));
			productData.strMade = cursor.getString(cursor.getColumnIndex(MADE));
			productData.strIconUrl = cursor.getString(cursor.getColumnIndex(ICONURL));
			productData.strFee = cursor.getString(cursor.getColumnIndex(FEE));
			// Score, version code and layout type come from INTEGER columns and are read with
			// getInt, while the rest are read as strings.
			productData.strScore = cursor.getInt(cursor.getColumnIndex(SCORE));
			productData.strType = cursor.getString(cursor.getColumnIndex(TYPE));
			productData.strAd = cursor.getString(cursor.getColumnIndex(AD));
			
			productData.strPackageName = cursor.getString(cursor.getColumnIndex(PACKAGENAME));
			productData.strVersionName = cursor.getString(cursor.getColumnIndex(VERSIONNAME));
			productData.iVersionCode = cursor.getInt(cursor.getColumnIndex(VERSIONCODE));
			productData.strDownloadUrl = cursor.getString(cursor.getColumnIndex(DOWNLOADURL));
			productData.strStatisticParam = cursor.getString(cursor.getColumnIndex(STRSTATISTICPARAM));
			productData.iLayoutType = cursor.getInt(cursor.getColumnIndex(ILAYOUTTYPE));
			vProData.add(productData);
		}
		cursor.close();
		return vProData;
	}
	
	/**
	 * The advdata table holds only seven columns, the key included, and reuses the shared name,
	 * type, id, iconurl, parentId and strStatisticparam column names.
	 */
	public static final String TABLE_ADVDATA = "advdata";
	/**
	 * Column order in this statement (name, type, id, ...) differs from the order in which
	 * getAdvData puts values, which does not matter because ContentValues and the reader both
	 * address columns by name.
	 */
	public static String getSQL_CreateAdvData(){
		StringBuffer strSQLBuf = new StringBuffer();
		strSQLBuf.append(CREATE_TABLE).append(TABLE_ADVDATA);
		strSQLBuf.append("(");
		strSQLBuf.append(KEYID).append(FIELDTYPE_INTEGERPRIMARYKEY_AUTOINCREMENT);
		strSQLBuf.append(NAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(TYPE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(ID).append(FIELDTYPE_TEXT);
		strSQLBuf.append(ICONURL).append(FIELDTYPE_TEXT);
		strSQLBuf.append(PARENTID).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRSTATISTICPARAM).append(FIELDTYPE_TEXT);
		strSQLBuf.delete(strSQLBuf.length() - 2, strSQLBuf.length()).append(")");
		
		return strSQLBuf.toString();
	}
	/**
	 * As with products, the parent id is taken from the argument, not from the AdvData bean.
	 */
	public static ContentValues getAdvData(AdvData advData, String parentId){
		ContentValues contentValues = new ContentValues();
		contentValues.put(ID, advData.strId);
		contentValues.put(PARENTID, parentId);
		contentValues.put(NAME, advData.strName);
		contentValues.put(TYPE, advData.strType);
		contentValues.put(ICONURL, advData.strIconUrl);
		contentValues.put(STRSTATISTICPARAM, advData.strStatisticParam);
		return contentValues;
	}
	/**
	 * Reads all remaining rows into AdvData beans, putting the parentId column into strPartentId,
	 * and closes the cursor afterwards; an empty cursor gives an empty list.
	 */
	public static ArrayList<AdvData> getAdvData(Cursor cursor){
		ArrayList<AdvData> vAdvData = new ArrayList<AdvData>();
		AdvData advData;
		while (cursor.moveToNext()) {
			advData = new AdvData();
			advData.strId = cursor.getString(cursor.getColumnIndex(ID));
			advData.strPartentId = cursor.getString(cursor.getColumnIndex(PARENTID));
			advData.strName = cursor.getString(cursor.getColumnIndex(NAME));
			advData.strType = cursor.getString(cursor.getColumnIndex(TYPE));
			advData.strIconUrl = cursor.getString(cursor.getColumnIndex(ICONURL));
			advData.strStatisticParam = cursor.getString(cursor.getColumnIndex(STRSTATISTICPARAM));
			vAdvData.add(advData);
		}
		cursor.close();
		return vAdvData;
	}
	
	/**
	 * The msadata table has no parentId column, so its rows are not grouped under a parent the way
	 * products and ads are.
	 */
	public static final String TABLE_MSADATA = "msadata";
	/**
	 * This second statistic column appears only in the managerdata table.
	 */
	public static final String STRSTATISTICPARAM2 = "strStatisticparam2";
	/**
	 * Reuses the made and iconurl column names for MsaData fields whose names differ; see the
	 * mapping in getMsaData.
	 */
	public static String getSQL_CreateMsaData(){
		StringBuffer strSQLBuf = new StringBuffer();
		strSQLBuf.append(CREATE_TABLE).append(TABLE_MSADATA);
		strSQLBuf.append("(");
		strSQLBuf.append(KEYID).append(FIELDTYPE_INTEGERPRIMARYKEY_AUTOINCREMENT);
		strSQLBuf.append(ID).append(FIELDTYPE_TEXT);
		strSQLBuf.append(NAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(MADE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(TYPE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(ICONURL).append(FIELDTYPE_TEXT);
		strSQLBuf.append(ICON).append(FIELDTYPE_TEXT);
		strSQLBuf.delete(strSQLBuf.length() - 2, strSQLBuf.length()).append(")");
		
		return strSQLBuf.toString();
	}
	/**
	 * Field-to-column mapping is not by name: strContent goes into the made column, strUrl into
	 * iconurl and strIcon into icon. The reader uses the same pairs, so changing one side alone
	 * would swap fields on reload.
	 */
	public static ContentValues getMsaData(MsaData msaData){
		ContentValues contentValues = new ContentValues();
		contentValues.put(ID, msaData.strId);
		contentValues.put(NAME, msaData.strName);
		contentValues.put(MADE, msaData.strContent);
		contentValues.put(TYPE, msaData.strType);
		contentValues.put(ICONURL, msaData.strUrl);
		contentValues.put(ICON, msaData.strIcon);
		return contentValues;
	}
	/**
	 * Mirrors getMsaData(MsaData) column for column, reads all remaining rows, and closes the
	 * cursor when done.
	 */
	public static ArrayList<MsaData> getMsaData(Cursor cursor){
		ArrayList<MsaData> vMsaData = new ArrayList<MsaData>();
		MsaData msaData;
		while (cursor.moveToNext()) {
			msaData = new MsaData();
			msaData.strId = cursor.getString(cursor.getColumnIndex(ID));
			msaData.strName = cursor.getString(cursor.getColumnIndex(NAME));
			msaData.strContent = cursor.getString(cursor.getColumnIndex(MADE));
			msaData.strType = cursor.getString(cursor.getColumnIndex(TYPE));
			msaData.strUrl = cursor.getString(cursor.getColumnIndex(ICONURL));
			msaData.strIcon = cursor.getString(cursor.getColumnIndex(ICON));
			vMsaData.add(msaData);
		}
		cursor.close();
		return vMsaData;
	}
	/**
	 * The managerdata table stores one ManagerData per row together with an integer managertab
	 * value supplied by the caller.
	 */
	public static final String TABLE_MANAGERDATA = "managerdata";
	public static final String MANAGERTAB = "managertab";
    public static final String FILESTATE = "fileState";
	public static final String FILEOPERATION = "fileOperation";
	public static final String FILEHASHCODE = "fileHashCode";
	public static final String FILEURL = "fileUrl";
	public static final String FILEPATH = "filePath";
	public static final String FILENAME = "fileName";
	public static final String FILEEXTNAME = "fileExtName";
	public static final String FILEMIME = "fileMIME";
	public static final String FILESIZE = "fileSize";
	public static final String FILEDOWNLOADSIZE = "fileDownloadSize";
	public static final String FILECREATETIME = "fileCreateTime";
	public static final String FILEDOWNLOADINGTIME = "fileDownloadingTime";
	public static final String FILEDOWNLOADINGSIZE = "fileDownloadingSize";
	public static final String FILEINSTALLTIME = "fileInstallTime";
	
	public static final String STRPACKAGENAME = "strPackageName";
	public static final String IPACKAGEVERSIONCODE = "iPackageVersionCode";
	public static final String STRPACKAGEVERSIONNAME = "strPackageVersionName";
	public static final String STRPACKAGELABEL = "strPackageLabel";
	
	public static final String LCODESIZE = "lCodeSize";
    public static final String LDATASIZE = "lDataSize";
    public static final String LCACHESIZE = "lCacheSize";
	public static final String BMPPACKAGEICON = "bmpPackageIcon";
	
	public static final String ISSYSTEMPACKAGE = "isSystemPackage";
	public static final String ISINSTALLED = "isInstalled";
	public static final String ISHAVEUPDATE = "isHaveUpdate";
	public static final String ISINDOWNLOAD = "isInDownload";
	
	public static final String STRMANAGERID = "strManagerId";
	public static final String STRMANAGERNAME = "strManagerName";
	public static final String STRMANAGERMADE = "strManagerMade";
	public static final String STRMANAGERICONURL = "strManagerIconUrl";
	public static final String STRMANAGERFREE = "strManagerFree";
	public static final String IMANAGERSCORE = "iManagerScore";
	public static final String STRMANAGERTYPE = "strManagerType";
	public static final String STRMANAGERAD = "strManagerAd";
	public static final String STRMANAGERPACKAGENAME = "strManagerPackageName";
	public static final String STRMANAGERVERSIONNAME = "strManagerVersionName";
	public static final String IMANAGERVERSIONCODE = "iManagerVersionCode";
	public static final String STRMANAGERDOWNLOADURL = "strManagerDownloadUrl";
	public static final String BMPMANAGERICON = "bmpManagerIcon";
	public static final String IMANAGERSTATE = "iManagerState";
	
	public static final String ISUPDATEDATA = "isUpdateData";
	
	public static final String ISIGNORED = "isIgnored";
	public static final String ISSIGNERR = "isSignErr";
	/**
	 * Builds the widest statement here: the key, managertab, then file, package, flag, manager and
	 * statistic columns, ending with isIgnored and isSignErr. Booleans are declared INTEGER
	 * because they are stored as 1 or 0; bmpPackageIcon is a BLOB.
	 */
	public static String getSQL_CreateManagerData(){
		StringBuffer strSQLBuf = new StringBuffer();
		strSQLBuf.append(CREATE_TABLE).append(TABLE_MANAGERDATA);
		strSQLBuf.append("(");
		strSQLBuf.append(KEYID).append(FIELDTYPE_INTEGERPRIMARYKEY_AUTOINCREMENT);
		strSQLBuf.append(MANAGERTAB).append(FIELDTYPE_INTEGER);
		
		strSQLBuf.append(FILESTATE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(FILEOPERATION).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(FILEHASHCODE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(FILEURL).append(FIELDTYPE_TEXT);
		strSQLBuf.append(FILEPATH).append(FIELDTYPE_TEXT);
		strSQLBuf.append(FILENAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(FILEEXTNAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(FILEMIME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(FILESIZE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(FILEDOWNLOADSIZE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(FILECREATETIME).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(FILEDOWNLOADINGTIME).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(FILEDOWNLOADINGSIZE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(FILEINSTALLTIME).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(ILAYOUTTYPE).append(FIELDTYPE_INTEGER);
		
		strSQLBuf.append(STRPACKAGENAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(IPACKAGEVERSIONCODE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(STRPACKAGEVERSIONNAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRPACKAGELABEL).append(FIELDTYPE_TEXT);
		
		strSQLBuf.append(LCODESIZE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(LDATASIZE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(LCACHESIZE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(BMPPACKAGEICON).append(FIELDTYPE_BLOB);
		strSQLBuf.append(ISSYSTEMPACKAGE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(ISINSTALLED).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(ISHAVEUPDATE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(ISINDOWNLOAD).append(FIELDTYPE_INTEGER);
		
		strSQLBuf.append(STRMANAGERID).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRMANAGERNAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRMANAGERMADE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRMANAGERICONURL).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRMANAGERFREE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(IMANAGERSCORE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(STRMANAGERTYPE).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRMANAGERAD).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRMANAGERPACKAGENAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(STRMANAGERVERSIONNAME).append(FIELDTYPE_TEXT);
		strSQLBuf.append(IMANAGERVERSIONCODE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(STRMANAGERDOWNLOADURL).append(FIELDTYPE_TEXT);
		// This column is declared TEXT, while the writer puts a byte array into it and the reader
		// fetches it with getBlob; SQLite keeps a BLOB value as a BLOB whatever the declared
		// column type.
		strSQLBuf.append(BMPMANAGERICON).append(FIELDTYPE_TEXT);
		strSQLBuf.append(IMANAGERSTATE).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(STRSTATISTICPARAM).append(FIELDTYPE_TEXT);
		
		strSQLBuf.append(ISUPDATEDATA).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(STRSTATISTICPARAM2).append(FIELDTYPE_TEXT);
		
		strSQLBuf.append(ISIGNORED).append(FIELDTYPE_INTEGER);
		strSQLBuf.append(ISSIGNERR).append(FIELDTYPE_INTEGER);
		
		// The last column appended is isSignErr INTEGER, and its trailing ", " is removed here
		// before ")".
		strSQLBuf.delete(strSQLBuf.length() - 2, strSQLBuf.length()).append(")");
		
		return strSQLBuf.toString();
	}
	/**
	 * Builds a full row for one ManagerData; every column except the key is written, so an update
	 * with these values replaces all stored fields of the matched rows.
	 */
	public static ContentValues getManagerData(int managerTab, ManagerData managerData){
		ContentValues contentValues = new ContentValues();
		// managerTab comes from the argument, not from the bean, and getManagerData(Cursor) does
		// not read it back into ManagerData.
		contentValues.put(MANAGERTAB, managerTab);
		
		contentValues.put(FILESTATE, managerData.fileState);
		contentValues.put(FILEOPERATION, managerData.fileOperation);
		contentValues.put(FILEHASHCODE, managerData.fileHashCode);
		contentValues.put(FILEURL, managerData.fileUrl);
		contentValues.put(FILEPATH, managerData.filePath);
		contentValues.put(FILENAME, managerData.fileName);
		contentValues.put(FILEEXTNAME, managerData.fileExtName);
		contentValues.put(FILEMIME, managerData.fileMIME);
		contentValues.put(FILESIZE, managerData.fileSize);
		contentValues.put(FILEDOWNLOADSIZE, managerData.fileDownloadSize);
		contentValues.put(FILECREATETIME, managerData.fileCreateTime);
		contentValues.put(FILEDOWNLOADINGTIME, managerData.fileDownloadingTime);
		contentValues.put(FILEDOWNLOADINGSIZE, managerData.fileDownloadingSize);
		contentValues.put(FILEINSTALLTIME, managerData.fileInstallTime);
		contentValues.put(ILAYOUTTYPE, managerData.iLayoutType);
		
		contentValues.put(STRPACKAGENAME, managerData.strPackageName);
		contentValues.put(IPACKAGEVERSIONCODE, managerData.iPackageVersionCode);
		contentValues.put(STRPACKAGEVERSIONNAME, managerData.strPackageVersionName);
		contentValues.put(STRPACKAGELABEL, managerData.strPackageLabel);
		
		contentValues.put(LCODESIZE, managerData.lCodeSize);
		contentValues.put(LDATASIZE, managerData.lDataSize);
		contentValues.put(LCACHESIZE, managerData.lCacheSize);
		// Both icons go through BitmapUtil.Bitmap2Bytes, and the reader restores them with
		// Bytes2Bimap.
		contentValues.put(BMPPACKAGEICON, BitmapUtil.Bitmap2Bytes(managerData.bmpPackageIcon));
		// Booleans become 1 for true and 0 for false; the reader turns them back by comparing with
		// 1.
		contentValues.put(ISSYSTEMPACKAGE, managerData.isSystemPackage?1:0);
		contentValues.put(ISINSTALLED, managerData.isInstalled?1:0);
		contentValues.put(ISHAVEUPDATE, managerData.isHaveUpdate?1:0);
		contentValues.put(ISINDOWNLOAD, managerData.isInDownload?1:0);
		
		contentValues.put(STRMANAGERID, managerData.strManagerId);
		contentValues.put(STRMANAGERNAME, managerData.strManagerName);
		contentValues.put(STRMANAGERMADE, managerData.strManagerMade);
		contentValues.put(STRMANAGERICONURL, managerData.strManagerIconUrl);
		contentValues.put(STRMANAGERFREE, managerData.strManagerFree);
		contentValues.put(IMANAGERSCORE, managerData.iManagerScore);
		contentValues.put(STRMANAGERTYPE, managerData.strManagerType);
		contentValues.put(STRMANAGERAD, managerData.strManagerAd);
		contentValues.put(STRMANAGERPACKAGENAME, managerData.strManagerPackageName);
		contentValues.put(STRMANAGERVERSIONNAME, managerData.strManagerVersionName);
		contentValues.put(IMANAGERVERSIONCODE, managerData.iManagerVersionCode);
		contentValues.put(STRMANAGERDOWNLOADURL, managerData.strManagerDownloadUrl);
		contentValues.put(BMPMANAGERICON, BitmapUtil.Bitmap2Bytes(managerData.bmpManagerIcon));
		contentValues.put(IMANAGERSTATE, managerData.iManagerState);
		contentValues.put(STRSTATISTICPARAM, managerData.strStatisticparam);
		
		// isUpdateData and the second statistic parameter are written after the manager fields;
		// their columns are the last but two and last but three in the create statement.
		contentValues.put(ISUPDATEDATA, managerData.isUpdateData?1:0);
		contentValues.put(STRSTATISTICPARAM2, managerData.strStatisticparam2);
		
		// The bean field isIgnore is stored under the column named isIgnored, and the reader maps
		// it back the same way.
		contentValues.put(ISIGNORED, managerData.isIgnore?1:0);
		contentValues.put(ISSIGNERR, managerData.isSignErr?1:0);
		
		return contentValues;
	}
	/**
	 * Unlike the list readers, this reads only the row the cursor is currently on and neither
	 * moves nor closes the cursor, so the caller must position it first (for example with
	 * moveToFirst or inside its own moveToNext loop) and close it afterwards.
	 */
	public static ManagerData getManagerData(Cursor cursor){
		ManagerData managerData = null;
		// A null or closed cursor gives null instead of a bean, so callers must check the result
		// before using it.
		if(cursor!=null && !cursor.isClosed()){
			managerData = new ManagerData();
			managerData.fileState = cursor.getInt(cursor.getColumnIndex(FILESTATE));
			managerData.fileOperation = cursor.getInt(cursor.getColumnIndex(FILEOPERATION));
			managerData.fileHashCode = cursor.getInt(cursor.getColumnIndex(FILEHASHCODE));
			managerData.fileUrl = cursor.getString(cursor.getColumnIndex(FILEURL));
			managerData.filePath = cursor.getString(cursor.getColumnIndex(FILEPATH));
			managerData.fileName = cursor.getString(cursor.getColumnIndex(FILENAME));
			managerData.fileExtName = cursor.getString(cursor.getColumnIndex(FILEEXTNAME));
			managerData.fileMIME = cursor.getString(cursor.getColumnIndex(FILEMIME));
			managerData.fileSize = cursor.getInt(cursor.getColumnIndex(FILESIZE));
			managerData.fileDownloadSize = cursor.getInt(cursor.getColumnIndex(FILEDOWNLOADSIZE));
			// The size and time columns are read with getInt even though they are written from the
			// bean's own values, so each read value is an int.
			managerData.fileCreateTime = cursor.getInt(cursor.getColumnIndex(FILECREATETIME));
			managerData.fileDownloadingTime = cursor.getInt(cursor.getColumnIndex(FILEDOWNLOADINGTIME));
			managerData.fileDownloadingSize = cursor.getInt(cursor.getColumnIndex(FILEDOWNLOADINGSIZE));
			managerData.fileInstallTime = cursor.getInt(cursor.getColumnIndex(FILEINSTALLTIME));
			managerData.iLayoutType = cursor.getInt(cursor.getColumnIndex(ILAYOUTTYPE));		

			managerData.strPackageName = cursor.getString(cursor.getColumnIndex(STRPACKAGENAME));
			managerData.iPackageVersionCode = cursor.getInt(cursor.getColumnIndex(IPACKAGEVERSIONCODE));
			managerData.strPackageVersionName = cursor.getString(cursor.getColumnIndex(STRPACKAGEVERSIONNAME));
			managerData.strPackageLabel = cursor.getString(cursor.getColumnIndex(STRPACKAGELABEL));			
			managerData.lCodeSize = cursor.getInt(cursor.getColumnIndex(LCODESIZE));
			managerData.lDataSize = cursor.getInt(cursor.getColumnIndex(LDATASIZE));
			managerData.lCacheSize = cursor.getInt(cursor.getColumnIndex(LCACHESIZE));
			// A column the cursor does not contain would make getColumnIndex return -1, so the
			// query feeding this method needs every managerdata column read here.
			managerData.bmpPackageIcon = BitmapUtil.Bytes2Bimap(cursor.getBlob(cursor.getColumnIndex(BMPPACKAGEICON)));
			// Any stored value other than 1, including 0, reads as false.
			managerData.isSystemPackage = cursor.getInt(cursor.getColumnIndex(ISSYSTEMPACKAGE))==1;
			managerData.isInstalled = cursor.getInt(cursor.getColumnIndex(ISINSTALLED))==1;
			managerData.isHaveUpdate = cursor.getInt(cursor.getColumnIndex(ISHAVEUPDATE))==1;
			managerData.isInDownload = cursor.getInt(cursor.getColumnIndex(ISINDOWNLOAD))==1;
			
			managerData.strManagerId = cursor.getString(cursor.getColumnIndex(STRMANAGERID));
			managerData.strManagerName = cursor.getString(cursor.getColumnIndex(STRMANAGERNAME));
			managerData.strManagerMade = cursor.getString(cursor.getColumnIndex(STRMANAGERMADE));
			managerData.strManagerIconUrl = cursor.getString(cursor.getColumnIndex(STRMANAGERICONURL));
			managerData.strManagerFree = cursor.getString(cursor.getColumnIndex(STRMANAGERFREE));
			managerData.iManagerScore = cursor.getInt(cursor.getColumnIndex(IMANAGERSCORE));
			managerData.strManagerType = cursor.getString(cursor.getColumnIndex(STRMANAGERTYPE));
			managerData.strManagerAd = cursor.getString(cursor.getColumnIndex(STRMANAGERAD));
			managerData.strManagerPackageName = cursor.getString(cursor.getColumnIndex(STRMANAGERPACKAGENAME));
			managerData.strManagerVersionName = cursor.getString(cursor.getColumnIndex(STRMANAGERVERSIONNAME));
			managerData.iManagerVersionCode = cursor.getInt(cursor.getColumnIndex(IMANAGERVERSIONCODE));
			managerData.strManagerDownloadUrl = cursor.getString(cursor.getColumnIndex(STRMANAGERDOWNLOADURL));
			managerData.bmpManagerIcon = BitmapUtil.Bytes2Bimap(cursor.getBlob(cursor.getColumnIndex(BMPMANAGERICON)));
			managerData.iManagerState = cursor.getInt(cursor.getColumnIndex(IMANAGERSTATE));
			managerData.strStatisticparam = cursor.getString(cursor.getColumnIndex(STRSTATISTICPARAM));
			managerData.isUpdateData = cursor.getInt(cursor.getColumnIndex(ISUPDATEDATA))==1;
			managerData.strStatisticparam2 = cursor.getString(cursor.getColumnIndex(STRSTATISTICPARAM2));
			
			// The isIgnored column fills the bean field isIgnore, matching the writer; isSignErr
			// is restored last.
			managerData.isIgnore = cursor.getInt(cursor.getColumnIndex(ISIGNORED))==1;
			managerData.isSignErr = cursor.getInt(cursor.getColumnIndex(ISSIGNERR))==1;
		}
		return managerData;
	}
}
