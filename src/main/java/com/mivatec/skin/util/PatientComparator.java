/*
 * Orders patient list items newest first by their RelationShip.CreateTime, swapping the compareTo
 * operands to reverse the natural order.
 */
package com.mivatec.skin.util;

import com.mivatec.skin.PatientOfDoctorActivity1;

import java.util.Comparator;

public class PatientComparator implements Comparator<PatientOfDoctorActivity1.PatientOfDoctorItem>{

	@Override
	public int compare(PatientOfDoctorActivity1.PatientOfDoctorItem obj1,
			PatientOfDoctorActivity1.PatientOfDoctorItem obj2) {
		int flag =   obj2.mUserData.RelationShip.CreateTime.compareTo(obj1.mUserData.RelationShip.CreateTime); 
			
		return flag;
	}

}
