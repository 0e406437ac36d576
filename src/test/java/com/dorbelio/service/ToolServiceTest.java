/*
 * Tests the parsing helpers of ToolService: the version model read from a cached JSON string, the
 * fixed hot-word list, search history stored as a fastjson array of DictModel, and advert lists.
 * Each parser is checked on good input and on null, empty or malformed text. The failure results
 * differ by helper: null, a default model, an empty list or a thrown exception.
 */
package com.dorbelio.service;

import com.alibaba.fastjson.JSONArray;
import com.dorbelio.model.AdvertModel;
import com.dorbelio.model.DictModel;
import com.dorbelio.model.VersionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ToolServiceTest {

    /** FzActivity reads the cached version: full JSON fills the model, "" gives defaults, bad or partial JSON null. */
    @Test
    public void versionFromTheCache() {
        // The txt value holds a JSON \n escape, which must come back as a real newline character.
        VersionModel v = ToolService.getVersion("{\"code\":2,\"url\":\"http://h/page\",\"txt\":\"新版\\n修复\",\"file\":\"http://h/f.apk\"}");
        assertEquals(2, v.get_code());
        assertEquals("http://h/page", v.get_url());
        assertEquals("新版\n修复", v.get_txt());
        assertEquals("http://h/f.apk", v.get_file());

        // An empty string is not treated as an error here: it gives a model with code 0 and null
        // text, unlike null or broken JSON.
        VersionModel empty = ToolService.getVersion("");
        assertEquals(0, empty.get_code());
        assertNull(empty.get_txt());

        assertNull(ToolService.getVersion(null));
        assertNull(ToolService.getVersion("{\"code\":"));
        // Leaving out file, or giving a non-numeric code, yields null, so all four keys and a
        // numeric code are needed.
        assertNull(ToolService.getVersion("{\"code\":2,\"url\":\"u\",\"txt\":\"t\"}"));
        assertNull(ToolService.getVersion("{\"code\":\"二\",\"url\":\"u\",\"txt\":\"t\",\"file\":\"f\"}"));
    }

    /** The hot words are the fixed twelve keyed by index; the history saved the way SearchUtils saves it reads back. */
    @Test
    public void hotWordsAndSavedHistoryReadBack() {
        List<DictModel> hot = ToolService.getHotList();
        assertEquals(12, hot.size());
        assertEquals("女装", hot.get(0).getsVal());
        assertEquals("套套", hot.get(11).getsVal());
        // Each hot word's key equals its position in the list, and its sDate is the empty string.
        for (int i = 0; i < hot.size(); i++) {
            assertEquals(i, hot.get(i).getiKey());
            assertEquals("", hot.get(i).getsDate());
        }

        List<DictModel> log = new ArrayList<>();
        DictModel d = new DictModel();
        // iKey and iDate get different longs, so the reads below would fail if the two fields were
        // swapped.
        d.setiKey(1700000000000L);
        d.setsVal("连衣裙");
        d.setiDate(1700000000L);
        log.add(d);
        log.add(hot.get(3));
        // fastjson's JSONArray.toJSON turns the DictModel list into JSON text, which is then fed
        // to getDictList for a round trip.
        String saved = ((JSONArray) JSONArray.toJSON(log)).toString();
        List<DictModel> back = ToolService.getDictList(saved);
        assertEquals(2, back.size());
        assertEquals(1700000000000L, back.get(0).getiKey());
        assertEquals("连衣裙", back.get(0).getsVal());
        assertEquals(1700000000L, back.get(0).getiDate());
        // A hot word copied into the history keeps its text after the round trip.
        assertEquals("男鞋", back.get(1).getsVal());
    }

    /** Entries before a bad one are kept; null, "" and bad JSON give an empty list; checkDict is exact and case-sensitive. */
    @Test
    public void historyParsingAndLookup() {
        // The second entry lacks iDate, so parsing stops there. Only the first entry survives, and
        // the complete third one is lost as well.
        List<DictModel> list = ToolService.getDictList(
                "[{\"iKey\":1,\"sVal\":\"Abc\",\"iDate\":5},{\"iKey\":2,\"sVal\":\"无日期\"},{\"iKey\":3,\"sVal\":\"c\",\"iDate\":7}]");
        assertEquals(1, list.size());
        assertEquals("Abc", list.get(0).getsVal());
        assertTrue(ToolService.getDictList(null).isEmpty());
        assertTrue(ToolService.getDictList("").isEmpty());
        assertTrue(ToolService.getDictList("not json").isEmpty());

        assertTrue(ToolService.checkDict(list, "Abc"));
        // Matching compares whole strings: a different letter case or a trailing space is no
        // match, and an empty list never matches.
        assertFalse(ToolService.checkDict(list, "abc"));
        assertFalse(ToolService.checkDict(list, "Abc "));
        assertFalse(ToolService.checkDict(new ArrayList<DictModel>(), "Abc"));
    }

    /** Every advert is typed "page" with its image and link; a missing key throws. */
    @Test
    public void advertsForBannerAndFloor() throws Exception {
        List<AdvertModel> ads = ToolService.getAdvList(
                "[{\"image_url\":\"http://h/img/a.png\",\"link_url\":\"http://h/page/a\"},{\"image_url\":\"i2\",\"link_url\":\"l2\"}]");
        assertEquals(2, ads.size());
        assertEquals("http://h/img/a.png", ads.get(0).getsImage());
        assertEquals("http://h/page/a", ads.get(0).getsLink());
        assertEquals("page", ads.get(0).getsType());
        assertEquals("l2", ads.get(1).getsLink());
        assertEquals("page", ads.get(1).getsType());
        // An empty array yields an empty list, not null.
        assertTrue(ToolService.getAdvList("[]").isEmpty());
        // Unlike getDictList, a missing link_url is not absorbed: the exception reaches the
        // caller.
        assertThrows(Exception.class, () -> ToolService.getAdvList("[{\"image_url\":\"i\"}]"));
    }
}
