/*
 * Holds the logged-in user's profile as public fields that are filled from and written to JSON,
 * with date fields read through the yyyy-MM-dd HH:mm:ss pattern. BasicActivity saves the whole
 * object as JSON in onSaveInstanceState and rebuilds it in onCreate, copying Uid and Token into
 * GlobalSettings. The int constant groups give the codes stored in Sex, Is_Cert, User_Type,
 * Pregnant_Status and Marital_Status.
 */
package com.mivatec.skin.net.entity;

import cn.o.app.io.INoProguard;
import cn.o.app.json.JSONField;
import cn.o.app.json.JsonDate;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 登录用户信息
 */
public class User implements INoProguard, Serializable {
    /**
     * Codes for Sex. SEX_DEFAULT (-1) lies outside the 0 male / 1 female pair that the field
     * comment gives.
     */
    public static final int SEX_DEFAULT = -1;
    public static final int SEX_MALE = 0;
    public static final int SEX_FEMALE = 1;
    /**
     * Codes for Is_Cert, matching its field comment. The ALL value -1, here and for User_Type,
     * differs from every real code.
     */
    public static final int IS_CERT_ALL = -1;
    public static final int IS_CERT_NO = 0;
    public static final int IS_CERT_YES = 1;
    public static final int IS_CERT_REFUSE = 2;
    public static final int IS_CERT_APPLY = 3;
    public static final int USER_TYPE_ALL = -1;
    public static final int USER_TYPE_UNKNOWN = 0;
    public static final int USER_TYPE_PATIENT = 1;
    public static final int USER_TYPE_DOCTOR = 2;
    public static final int PREGNANT_NO = 0;
    public static final int PREGNANT_YES = 1;
    public static final int MARITAL_NO = 0;
    public static final int MARITAL_YES = 1;
    public ArrayList<String> DrugAllergen;
    public ArrayList<String> FamilyMedicalHistory;
    public ArrayList<String> MedicalHistory;
    public ArrayList<String> Allergen;
    /**
     * Boxed, so it stays null when the JSON has no Uid.
     */
    public Long Uid;
    public String Tel;
    public String Mobile;
    public String Pwd;
    /**
     * On restore, GlobalSettings.sToken takes this value only when it is non-null.
     */
    public String Token;   //用户登录的凭证
    public String Name;
    public String Nick;
    public int Sex;   //1女性,0男性
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public JsonDate Birth;
    public String City;
    public String Pic;
    public int Is_Ban;    //当前用户封禁状态,0没有被封禁,1已被封禁(资金冻结)
    public long Rec_Uid; // 录入UID
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public JsonDate CreateTime;
    public int User_Type;
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public JsonDate LastLogin_Time;
    public ArrayList<String> IdCard;   //0正面,1反面
    public ArrayList<String> Employee_Card; //1工作证,0认证照
    public ArrayList<String> Certificate;    //0姓名,1岗位,2科室,3资格,4学科,5年限,6经验能力,7翻译能力
    public int Is_Cert;    //0未提交认真申请,1认证通过,2拒绝认证,3审核中
    public int project_count;    //预约医生数量
    public String GT_ClientID;//个推clientid
    public String Province;//省份
    public String County;//市/区
    public String Hospital;//医院名称
    public String Hospital_ShortName;//医院简称
    public String Hospital_Level;//医院等级
    public String Departments;//所在科室
    public String Job;//职称
    public String Nation;//民族
    public String Certificate_Number;//身份证号码
    public int Is_Accept_Invite;  //是否接收邀请 0 关闭 1 开启 默认是关闭的
    public String Desc;//描述
    public ArrayList<String> Skilled;//擅长
    public ArrayList<String> Professional;//专长
    /**
     * Each UserCost pairs an int Key with a double Value. Cost is a separate single amount.
     */
    public ArrayList<UserCost> CostList;
    public int Marital_Status; //婚姻状况: 0未婚 1已婚
    public int Pregnant_Status; //怀孕状态: 0未怀孕 1已怀孕
    public double Cost;

    /**
     * Returns the same empty text for every user, whatever Name or Nick hold.
     */
    public String getSortLetters() {
        return "";
    }

}
