/*
 * Serializable snapshot of the logged-in user kept under "user_info"; MemberService builds it from
 * that JSON and fastjson writes it back, so the field names double as the stored keys.
 */
package com.dorbelio.model;

import java.io.Serializable;

public class MemberModel implements Serializable {

    public long user_id;
    public String user_name;
    /**
     * MemberService always passes an empty string here, so the JSON that changeCartNums writes
     * back has an empty password.
     */
    public String password;
    public String real_name;
    public String nick_name;
    public String gender;
    public String birthday;
    public String phone_mob;
    public String portrait;
    public int cart_nums;


    public MemberModel(long user_id, String user_name, String password, String real_name, String nick_name, String gender, String birthday, String phone_mob, String portrait, int cart_nums) {
        this.user_id = user_id;
        this.user_name = user_name;
        this.password = password;
        this.real_name = real_name;
        this.nick_name = nick_name;
        this.gender = gender;
        this.birthday = birthday;
        this.phone_mob = phone_mob;
        this.portrait = portrait;
        this.cart_nums = cart_nums;
    }
}
