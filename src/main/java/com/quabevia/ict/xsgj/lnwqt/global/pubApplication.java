/*
 * An Application subclass that keeps per-login session values as plain string fields with getters
 * and setters. These are the user name, company id, map type, permission code, location type and
 * two further flags. Any component that reaches the application object can share them for the life
 * of the process. Nothing is persisted: every field starts null and holds only what a caller has
 * set. onCreate and onTerminate only defer to the base class.
 */
package com.quabevia.ict.xsgj.lnwqt.global;

import android.app.Application;

public class pubApplication extends Application {
	private String session_username;				//登录用户名称
	private String session_company_id;
	private String map_type;                        //地图类别
	private String power_code;						//用户权限
	private String powerflag_ghgl;
	private String cwjl;
	private String location_type;                   //用户定位类别
	
	public String getUserName(){
		return this.session_username;
	}
	public void setUserName(String USERNAME){
		this.session_username=USERNAME;
	}
	public String getCompanyId(){
		return this.session_company_id;
	}
	public void setCompanyId(String COMPANYID){
		this.session_company_id=COMPANYID;
	}
	public String getMapType(){
		return this.map_type;
	}
	public void setPowerCode(String POWERCODE){
		this.power_code=POWERCODE;
	}
	public String getPowerCode(){
		return this.power_code;
	}
	public void setMapType(String MAPTYPE) { this.map_type=MAPTYPE;	}
	public void setPowerflagGhgl(String POWERFLAG_GHGL){ this.powerflag_ghgl = POWERFLAG_GHGL; }
	public String getPowerflagGhgl(){ return this.powerflag_ghgl; }
	public void setCwjl(String CWJL){ this.cwjl = CWJL; }
	public String getCwjl(){ return this.cwjl; }
	public void setLocationType(String LOCATIONTYPE) { this.location_type = LOCATIONTYPE; }
	public String getLocationType() { return this.location_type; }

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	  public void onTerminate() {
	    super.onTerminate();
	  }
		
}
