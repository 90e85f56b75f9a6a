/*
 * The class is itself the list, matching a JSON array of areas. Each area's Value holds sub-areas,
 * and each sub-area's Value holds HospitalItem entries, so a lookup goes area Key, then sub-area
 * Key, then item.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;

import java.io.Serializable;
import java.util.ArrayList;

public class Hospital extends ArrayList<Hospital.AreaHospital> implements
		INoProguard, Serializable {

	public static class AreaHospital implements INoProguard {
		public String Key;
		public ArrayList<SubAreaHospital> Value;
	}

	public static class SubAreaHospital implements INoProguard, Serializable {
		public String Key;
		public ArrayList<HospitalItem> Value;
	}

	public static class HospitalItem implements INoProguard, Serializable {
		public String Name;
		public String FullName;
		public String Level;
		public String Tel;
		public String Address;
		public String Desc;
	}

}
