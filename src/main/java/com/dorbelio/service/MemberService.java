/*
 * Reads and updates the logged-in user, kept as JSON under the "user_info" key through FzData.
 * Each method first builds a new FzData from the context into the static yswData, then uses the
 * static FzData.getData and saveData calls; an empty stored string means no user. JSON errors are
 * caught and logged, so callers get null, false or no change rather than an exception.
 */
package com.dorbelio.service;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dorbelio.access.FzData;
import com.dorbelio.model.MemberModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberService {

    public static FzData yswData;

    /**
     * Returns null when nothing is stored or any key read here is missing; the password is always
     * set to "" rather than read.
     */
    public static MemberModel getUser(Context context) {

        MemberModel _return = null;
        yswData = new FzData(context);
        try {
            if (FzData.getData("user_info").length() > 0) {
                JSONObject jsonUser = new JSONObject(FzData.getData("user_info"));
                long user_id = jsonUser.getLong("user_id");
                String user_name = jsonUser.getString("user_name");
                String real_name = jsonUser.getString("real_name");
                String nick_name = jsonUser.getString("nick_name");
                String gender = jsonUser.getString("gender");
                String birthday = jsonUser.getString("birthday");
                String phone_mob = jsonUser.getString("phone_mob");
                String portrait = jsonUser.getString("portrait");
                int cart_nums = jsonUser.getInt("cart_nums");

                _return = new MemberModel(user_id, user_name, "", real_name, nick_name, gender, birthday, phone_mob, portrait, cart_nums);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ERR", "com.dorbelio.ysw " + e.getMessage());
        }

        return _return;
    }

    // _type > 0 adds _nums to the cart count, otherwise the count is set to _nums
    public static void changeCartNums(Context context, int _type, int _nums) {
        yswData = new FzData(context);
        try {
            if (FzData.getData("user_info").length() > 0) {
                JSONObject jsonUser = new JSONObject(FzData.getData("user_info"));
                MemberModel memberModel = new MemberModel(jsonUser.getLong("user_id"),
                        jsonUser.getString("user_name"),
                        "",
                        jsonUser.getString("real_name"),
                        jsonUser.getString("nick_name"),
                        jsonUser.getString("gender"),
                        jsonUser.getString("birthday"),
                        jsonUser.getString("phone_mob"),
                        jsonUser.getString("portrait"),
                        jsonUser.getInt("cart_nums"));
                // Example: a stored cart_nums of 3 with _type 1 and _nums 2 saves 5; with _type 0
                // it saves 2.
                if (_type > 0) {
                    memberModel.cart_nums = memberModel.cart_nums + _nums;
                } else {
                    memberModel.cart_nums = _nums;
                }
                // fastjson writes MemberModel's public fields, whose names are the keys getUser
                // reads back, so the rewritten entry stays readable by the other methods.
                FzData.saveData("user_info", JSON.toJSONString(memberModel));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("ERR", "com.dorbelio.ysw " + e.getMessage());
        }
    }

    /**
     * Logged in means a non-empty stored user whose user_id, read as a string and parsed as an
     * int, is above 0; a stored "0" gives false.
     */
    public static boolean hasLogin(Context context) {
        yswData = new FzData(context);
        boolean isLoginBoolean = false;
        try {
            if (FzData.getData("user_info").length() > 0) {
                JSONObject jsonUser = new JSONObject(FzData.getData("user_info"));
                if (Integer.parseInt(jsonUser.getString("user_id")) > 0) {
                    isLoginBoolean = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isLoginBoolean;
    }
}
