/*
 * Owns the single SQLiteOpenHelper for AppStore.db and stores tab, product, advert, message and
 * manager records, with StringSQL turning beans into ContentValues and cursors back into beans.
 * getInstance must run first, because every instance method opens the database through the static
 * dh and keeps it in the static field db. Rows in managerdata are grouped by an integer managertab
 * and identified within a group by strPackageName, so the same package can appear once in each
 * tab. Most methods report success as a boolean, and some print SQLException instead of throwing
 * it.
 */
package com.ixsara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsara.bean.AdvData;
import com.ixsara.bean.ManagerData;
import com.ixsara.bean.MsaData;
import com.ixsara.bean.ProductData;
import com.ixsara.bean.TabData;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME="AppStore.db";
	public static int VERSION=3;
	private static final  String tag = "DataBaseHelper";
	/**
	 * Created lazily by the first getInstance call and shared by all callers afterwards.
	 */
	private static DataBaseHelper dh=null;
	/**
	 * Reassigned by every method before use, so it always holds the helper's writable database.
	 */
	private static SQLiteDatabase db;
	
	public static DataBaseHelper getInstance(Context context)
	{
		if(dh==null)
			dh=new DataBaseHelper(context);
		return dh;
	}
	
	private DataBaseHelper(Context context)
	{
		// Raising VERSION makes SQLiteOpenHelper call onUpgrade with the stored version on the
		// next open.
		super(context,DATABASE_NAME,null,VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(StringSQL.getSQL_CreateTabData());
		db.execSQL(StringSQL.getSQL_CreateProductData());
		db.execSQL(StringSQL.getSQL_CreateAdvData());
		db.execSQL(StringSQL.getSQL_CreateMsaData());
		db.execSQL(StringSQL.getSQL_CreateManagerData());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases older than version 3 gain the isIgnored and isSignErr columns, and existing
		// rows get isIgnored 0 and isSignErr 1.
		if(oldVersion<3)
		{
			db.execSQL("alter table managerdata add isIgnored INTEGER");
			db.execSQL("alter table managerdata add isSignErr INTEGER");
			db.execSQL("update managerdata set isIgnored=0,isSignErr=1");
		}
	}
	/**
	 * All rows are inserted inside one transaction that is already marked successful, so
	 * endTransaction commits them together.
	 */
	public void saveTabData(List<TabData> list)
	{
		
		db=dh.getWritableDatabase();
		db.beginTransaction();
		db.setTransactionSuccessful();
		for(TabData td:list)
			db.insert("tabdata", null, StringSQL.getTabData(td));
		
		db.endTransaction();
	}
	
	public void removeTabData()
	{
		db=dh.getWritableDatabase();
		db.delete("tabdata", null, null);
	}
	
	public ArrayList<TabData> getTabData(String tag,String parentId)
	{
		db=dh.getWritableDatabase();
		Cursor cur=db.query("tabdata", null, "tag=? AND parentId="+parentId, new String[]{String.valueOf(tag)}, null, null, null);
		return StringSQL.getTabData(cur);
		
	}
	
	public TabData getTabData(String tag,String parentId,String id)
	{
		TabData td=null;
		// Only the tag "ctab" is looked up; any other tag returns null, and with several matches
		// the first row is returned.
		if(tag.equals("ctab"))
		{
			db=dh.getWritableDatabase();
			Cursor cur=db.query("tabdata", null, "tag=? AND parentId="+parentId+" AND id="+id, new String[]{tag}, null, null, null);
			ArrayList<TabData> tabdata=StringSQL.getTabData(cur);
			if(tabdata.size()>0)
				td=tabdata.get(0);
			
		}
	
		return td;		
		
	}
	
	
	
	
	
	public void saveProductData(ArrayList<ProductData> list,String parentId)
	{
		
		db=dh.getWritableDatabase();
		db.beginTransaction();
		db.setTransactionSuccessful();
		for(ProductData pd:list)
			db.insert("productdata", null, StringSQL.getProductData(pd,parentId));
		
		db.endTransaction();
	}
	
	public int removeProductData()
	{
		db=dh.getWritableDatabase();
		return db.delete("productdata", null, null);
	}
	
	public ArrayList<ProductData> getProductData(String parentId,String page)
	{
		db=dh.getWritableDatabase();
		Cursor cur=db.query("productdata", null, "parentId="+parentId, null, null, null, null);
		return StringSQL.getProductData(cur);
		
	}
	
	
	public int removeAdvData()
	{
		db=dh.getWritableDatabase();
		return db.delete("advdata", null, null);
	}
	
	public ArrayList<AdvData> getAdvData(String parentId)
	{
		db=dh.getWritableDatabase();
		Cursor cur=db.query("advdata", null, "parentId="+parentId, null, null, null, null);
		return StringSQL.getAdvData(cur);
		
	}
	
	
	/**
	 * Each insert runs on its own, without a surrounding transaction.
	 */
	public void saveMsaData(ArrayList<MsaData> list)
	{
		db=dh.getWritableDatabase(); 
		for (MsaData msaData : list) {
			db.insert("msadata", null, StringSQL.getMsaData(msaData));
		}
		
	}
	
	

	public int removeMsaData(String id)
	{
		db=dh.getWritableDatabase();
		return db.delete("msadata", "id="+id, null);
	}
	
	public ArrayList<MsaData> getMsaData()
	{
		db=dh.getWritableDatabase();
		Cursor cur=db.query("msadata", null, null, null, null, null, null);
		return StringSQL.getMsaData(cur);
	}
	
	/**
	 * Returns false for a null list; an empty list returns true with nothing written. An
	 * SQLException leaves the transaction unmarked, so endTransaction rolls back every insert and
	 * false is returned.
	 */
	public boolean addManagerData(int tab,List<ManagerData> md)
	{
		if(md==null)return false;
		
		db=dh.getWritableDatabase();
		db.beginTransaction();
		boolean result=false;
		try
		{
			int count=md.size();
			for(int i=0;i<count;i++)
			{
				db.insert("managerdata", null, StringSQL.getManagerData(tab,md.get(i)));
			}
			db.setTransactionSuccessful();
			result=true;
		}
		catch(  SQLException e ) 
		{  
			e.printStackTrace();  
		 } 
		finally
		{
			db.endTransaction();
		}
		return result;
	}
	
    /**
     * Acts as an upsert: an existing row for this tab and package is updated, otherwise one is
     * inserted. False means the update touched no rows or the insert returned a row id of 0 or
     * less, including -1 on failure.
     */
    public boolean addManagerData(int tab,ManagerData md)
    { 
    	if(md==null)return false;
    	boolean result=true;
		db=dh.getWritableDatabase();
		if(queryManagerData(tab,md))
		{
			if(db.update("managerdata", StringSQL.getManagerData(tab,md), "managertab="+tab+" and strPackageName =?", new String[]{String.valueOf(md.strPackageName)})<=0)
			{
				result=false;  
			}
		}
		else
		{
			if(db.insert("managerdata", null, StringSQL.getManagerData(tab,md))<=0)
			{
				result=false;  
			}
		}
		return result;
	}

    /**
     * True only when at least one row changed; exceptions are printed and give false.
     */
    public boolean updateManagerData(int tab,ManagerData md)
    {
    	if(md==null)return false;
    	boolean result=false;
		db=dh.getWritableDatabase();
		try
		{
			result=db.update("managerdata", StringSQL.getManagerData(tab,md), "managertab="+tab+" and strPackageName =?", new String[]{String.valueOf(md.strPackageName)})>0;
		}
		catch(  Exception e ) 
		{  
			e.printStackTrace();  
		}
		return result;
	}
    
    /**
     * A non-blank where is joined with " and ", e.g. tab 2 with "isIgnored=1" gives "managertab=2
     * and isIgnored=1"; a null or blank where updates the whole tab.
     */
    public boolean updateManagerData(int tab,ContentValues values,String where)
    {
    	if(values==null)return false;
    	boolean result=false;
		db=dh.getWritableDatabase();
		try
		{
			result=db.update("managerdata", values,"managertab="+tab +((where!=null && !where.trim().equals("")) ? " and "+where : ""), null)>0;
		}
		catch(  Exception e ) 
		{  
			e.printStackTrace();  
		}
		return result;
	}
    
    /**
     * sql is the SET clause, e.g. tab 1 with "isIgnored=0" runs "update managerdata set
     * isIgnored=0 where managertab=1"; always returns true when sql is not null.
     */
    public boolean updateManagerData(int tab,String sql)
    {
    	if(sql==null)return false;
		db=dh.getWritableDatabase();
		db.execSQL("update managerdata set "+sql+" where managertab="+tab);
		return true;
	}
    
	/**
	 * Checks whether a row exists for this tab and package; the cursor is closed in finally
	 * whatever happens.
	 */
	public boolean queryManagerData(int tab,ManagerData md)
	{
		if(md==null)return false;
		Cursor c = null;
		boolean result=false;
		db=dh.getWritableDatabase();
		try
		{
			c = db.query("managerdata", null, "managertab="+tab+" and strPackageName =?", new String[]{String.valueOf(md.strPackageName)},null, null, null);
			if(c.getCount()>0)
			{
				result=true; 
			}
		}
		catch(  SQLException e ) 
		{ 
			e.printStackTrace();  
		}
		finally
		{
			if( c != null && !c.isClosed() ) c.close();  
		} 
		return result;
	}
	
	/**
	 * Returns null instead of an empty list when the tab has no rows or the query fails, so
	 * callers must check for null.
	 */
	public List<ManagerData> getManagerData(int tab)
	{
		db=dh.getWritableDatabase();
		Cursor cur=null;
		List<ManagerData> list=null;
    
		try
		{
			list = new ArrayList<ManagerData>();
			cur=db.query("managerdata", null, "managertab="+tab, null, null, null, null);
			while(cur.moveToNext())
			{
				list.add(StringSQL.getManagerData(cur));
			}
			if(list.size()>0)return list;
		}
		catch(  SQLException e ) 
		{  
			e.printStackTrace();  }
		finally
		{
			if( cur != null && !cur.isClosed() ) cur.close();
		}
		return null;
		
	}
	
	/**
	 * md must not be null; returns the first matching row, or null when there is no match or an
	 * SQLException occurs.
	 */
	public ManagerData getManagerData(int tab,ManagerData md)
	{
		db=dh.getWritableDatabase();
		Cursor cur=null;
		try
		{	cur=db.query("managerdata", null, "managertab="+tab+" and strPackageName =?", new String[]{String.valueOf(md.strPackageName)}, null, null, null);
			if(!cur.moveToFirst())return null;
			return StringSQL.getManagerData(cur);
		}
		catch(  SQLException e ) 
		{  
			e.printStackTrace();   
		}
		finally
		{
			if( cur != null && !cur.isClosed() )  
				cur.close();
		}
		return null;		
	}

	/**
	 * Each removeManagerData overload returns true only when at least one row was deleted.
	 */
	public boolean removeManagerData()
	{
		db=dh.getWritableDatabase();
		return db.delete("managerdata", null, null )>0?true:false;
	}
	
	public boolean removeManagerData(int tab)
	{
		db=dh.getWritableDatabase();
		return db.delete("managerdata", "managertab="+tab, null )>0?true:false;
	}
	
	public boolean removeManagerData(int tab,ManagerData md)
	{
		db=dh.getWritableDatabase();
		return db.delete("managerdata", "managertab="+tab+" and strPackageName =?", new String[]{String.valueOf(md.strPackageName)} )>0?true:false;
	}
	
	/**
	 * The where text is joined exactly as in updateManagerData; a null or blank where deletes
	 * every row of the tab.
	 */
	public boolean removeManagerData(int tab,String where)
	{
		db=dh.getWritableDatabase();
		return db.delete("managerdata", "managertab="+tab+((where!=null && !where.trim().equals("")) ? " and "+where : ""), null )>0?true:false;
	}
}
