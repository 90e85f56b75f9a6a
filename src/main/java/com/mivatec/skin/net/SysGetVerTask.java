/*
 * Asks the Sys.GetVer API by GET for version entries, sending the app name. The response's Res is
 * a SysVerList, a plain list of SysVerItem. Each item equals another when Name and Ver match, so
 * equals-based list lookups such as contains or indexOf match on those two fields alone.
 */
package com.mivatec.skin.net;

import android.content.Context;

import cn.o.app.io.INoProguard;
import cn.o.app.net.NetTask;

import com.mivatec.skin.util.GlobalSettings;

import java.util.ArrayList;

public class SysGetVerTask extends NetTask<SysGetVerTask.SysGetVerRequest, SysGetVerTask.SysGetVerResponse>
{
    @Override
	public void setContext(Context context) 
    {
    	super.setContext(context);
    	mUrl = "http://www.appserver.example/mf_test/handler.aspx?api=Sys.GetVer";
        mRequestMethod = "GET";
    }
    public static class SysGetVerRequest extends ORequest
    {
        public String appname = GlobalSettings.APP_NAME;
    }
    public static class SysGetVerResponse extends OResponse
    {
        public SysVerList Res;
    }
    public static class SysVerList extends ArrayList<SysVerItem> implements INoProguard
    {
    }
    public static class SysVerItem implements INoProguard
    {
        public String Name;
        public boolean Update;
        public String FileType;
        public String Ver;
        
        /**
         * Only Name and Ver are compared, each null-safely, while Update and FileType are ignored.
         * For example, two items named "a" with Ver "1.0", one with Update true and one with
         * false, are equal; changing one Ver to "1.1" makes them unequal.
         */
        @Override
        public boolean equals(Object o) 
        {
            if(this == o)
                return true;
            if(o == null)
                return false;
            // Requires the exact same class, so an instance of a subclass never equals a plain
            // SysVerItem, even with identical fields.
            if(getClass() != o.getClass()){
                return false;
            }else{
                SysVerItem other = (SysVerItem)o;
                // Two null Names count as a match. A null on only one side makes the items
                // unequal, and the same rule applies to Ver below.
                if(Name == null){
                    if(null != other.Name)  
                        return false;
                }else if(!Name.equals(other.Name)){
                    return false;
                }
                if(Ver == null){
                    if(null != other.Ver)   
                        return false;
                }else if(!Ver.equals(other.Ver)){
                    return false;
                }
            }
            return true;
        }
        
    }
}
