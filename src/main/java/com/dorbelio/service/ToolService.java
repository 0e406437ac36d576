/*
 * Builds small lookup lists: a fixed hot-search list, version info, stored dictionary entries,
 * adverts, and category or region choices from JSON strings. getVersion and getDictList catch
 * their own errors, while getAdvList, getCateHlist and getRegionHlist throw to the caller;
 * checkDict searches a dictionary list by value.
 */
package com.dorbelio.service;

import com.dorbelio.model.AdvertModel;
import com.dorbelio.model.DictModel;
import com.dorbelio.model.HlistModel;
import com.dorbelio.model.VersionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ToolService {

    /**
     * Returns the 12 fixed terms with iKey set to their index, 0 to 11; iDate stays 0, so getsDate
     * gives "" for each of them.
     */
    public static List<DictModel> getHotList() {

        String[] _hotList = {"女装", "男装", "女鞋", "男鞋", "母婴", "充电宝", "电脑", "零食", "裙子", "凉鞋", "电风扇", "套套"};
        List<DictModel> dictList = new ArrayList<>();

        try {
            for (int i = 0; i < _hotList.length; i++) {
                DictModel _dict = new DictModel();
                _dict.setiKey(i);
                _dict.setsVal(_hotList[i]);
                dictList.add(_dict);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dictList;
    }

    /**
     * Three outcomes: an empty json gives a model with code 0 and null strings, a parsed object
     * gives a filled model, and a null string or any parse or missing-key error gives null.
     */
    public static VersionModel getVersion(String json) {

        VersionModel _model = new VersionModel();
        try {
            if (json.length() > 0) {
                JSONObject jsonObject = new JSONObject(json);
                _model.set_code(jsonObject.getInt("code"));
                _model.set_url(jsonObject.getString("url"));
                _model.set_txt(jsonObject.getString("txt"));
                _model.set_file(jsonObject.getString("file"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            _model = null;
        }
        return _model;
    }

    /**
     * An empty json gives an empty list; if an element fails to parse, the entries read before it
     * are still returned, because the exception is caught after they were added.
     */
    public static List<DictModel> getDictList(String json) {

        List<DictModel> dictList = new ArrayList<>();
        try {
            if (json.length() > 0) {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    DictModel _dict = new DictModel();
                    JSONObject _jsonObj = jsonArray.getJSONObject(i);
                    _dict.setiKey(_jsonObj.getLong("iKey"));
                    _dict.setsVal(_jsonObj.getString("sVal"));
                    _dict.setiDate(_jsonObj.getLong("iDate"));
                    dictList.add(_dict);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dictList;
    }

    /**
     * Linear, case-sensitive match on sVal that stops at the first hit; an empty list gives false,
     * and _dictVal must not be null because equals is called on it.
     */
    public static boolean checkDict(List<DictModel> _dictList, String _dictVal) {

        boolean isOk = false;
        for (int i = 0; i < _dictList.size(); i++) {
            DictModel _dict = _dictList.get(i);
            if (_dictVal.equals(_dict.getsVal())) {
                isOk = true;
                break;
            }
        }

        return isOk;
    }

    public static List<AdvertModel> getAdvList(String jsonString) throws Exception {

        List<AdvertModel> advList = new ArrayList<>();

        JSONArray jsonArray = new JSONArray(jsonString);
        for (int i = 0; i < jsonArray.length(); i++) {

            AdvertModel info = new AdvertModel();
            JSONObject _jsonSlider = jsonArray.getJSONObject(i);
            info.setsImage(_jsonSlider.getString("image_url"));
            // Every advert gets the type "page"; only image_url and link_url come from the JSON.
            info.setsType("page");
            info.setsLink(_jsonSlider.getString("link_url"));

            advList.add(info);

        }

        return advList;
    }

    /**
     * String-id version of the category list: the leading entry with id 0 is selected only for
     * "0", and a JSON entry is forced selected when its id written in decimal equals _cate_id. So
     * "5" matches 5 but "05" does not, and a null _cate_id forces nothing.
     */
    public static List<HlistModel> getCateHlist(String jsonString, String _cate_id) throws Exception {

        List<HlistModel> hlist = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonString);

        if ("0".equals(_cate_id)) {
            hlist.add(new HlistModel(0, "全部", true));
        } else {
            hlist.add(new HlistModel(0, "全部", false));
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            HlistModel myInfo = new HlistModel(
                    jsonObject.getLong("cate_id"),
                    jsonObject.getString("cate_name"),
                    jsonObject.getBoolean("selected")
            );

            if (("" + myInfo.item_id).equals(_cate_id))
                myInfo.setItem_selected(true);

            hlist.add(myInfo);
        }
        return hlist;
    }

    /**
     * Maps each region straight to an entry, with no leading catch-all, and keeps the JSON's
     * selected flag unchanged.
     */
    public static List<HlistModel> getRegionHlist(String jsonString) throws Exception {

        List<HlistModel> hlist = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(jsonString);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            HlistModel myInfo = new HlistModel(
                    jsonObject.getLong("region_id"),
                    jsonObject.getString("region_name"),
                    jsonObject.getBoolean("selected")
            );

            hlist.add(myInfo);
        }
        return hlist;
    }

}
