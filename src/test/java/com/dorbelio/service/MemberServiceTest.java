/*
 * Tests how MemberService reads the user JSON that FzData stores under user_info, how it decides
 * login state, and how it rewrites that JSON when the cart count changes. Each test constructs
 * FzData on the Robolectric application before it uses the static saveData and getData calls.
 */
package com.dorbelio.service;

import android.content.Context;

import com.dorbelio.access.FzData;
import com.dorbelio.model.MemberModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MemberServiceTest {

    private static final String USER = "{\"user_id\":42,\"user_name\":\"xiaoming\",\"password\":\"secret\",\"real_name\":\"小明\","
            + "\"nick_name\":\"明明\",\"gender\":\"1\",\"birthday\":\"1990-01-01\",\"phone_mob\":\"13800000000\","
            + "\"portrait\":\"http://h/img/p.png\",\"cart_nums\":3}";

    /** A saved user reads back (password never), is logged in, and cart changes add or set while keeping every field. */
    @Test
    public void savedUserAndCartChanges() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The instance is not kept; it is built before the static FzData calls that follow.
        new FzData(ctx);
        FzData.saveData("user_info", USER);

        MemberModel user = MemberService.getUser(ctx);
        assertEquals(42, user.user_id);
        assertEquals("明明", user.nick_name);
        assertEquals("http://h/img/p.png", user.portrait);
        // The stored JSON holds a non-empty password, yet the model reads it back as the empty
        // string.
        assertEquals("", user.password);
        assertEquals(3, user.cart_nums);
        assertTrue(MemberService.hasLogin(ctx));

        // Mode 1 adds: 3 + 2 gives 5. Mode 0 then sets the count to 7 outright, and mode -1 with 1
        // also sets it, to 1, not 7 - 1.
        MemberService.changeCartNums(ctx, 1, 2);
        assertEquals(5, MemberService.getUser(ctx).cart_nums);
        MemberService.changeCartNums(ctx, 0, 7);
        assertEquals(7, MemberService.getUser(ctx).cart_nums);
        MemberService.changeCartNums(ctx, -1, 1);
        user = MemberService.getUser(ctx);
        assertEquals(1, user.cart_nums);
        // After three rewrites, the other fields read back still match USER.
        assertEquals("小明", user.real_name);
        assertEquals("1990-01-01", user.birthday);
        assertEquals("13800000000", user.phone_mob);
        // The raw stored text, not only the model, now has an empty password, so a cart change
        // rewrites that field as well.
        assertEquals("", new JSONObject(FzData.getData("user_info")).getString("password"));
        assertTrue(MemberService.hasLogin(ctx));
    }

    /** No user, bad JSON, a missing key or user_id 0: no user, not logged in, and the cart change saves nothing. */
    @Test
    public void missingOrBadUser() {
        Context ctx = RuntimeEnvironment.getApplication();
        new FzData(ctx);
        assertNull(MemberService.getUser(ctx));
        assertFalse(MemberService.hasLogin(ctx));
        MemberService.changeCartNums(ctx, 1, 2);
        // Nothing was ever saved, and the stored value is still the empty string, so the failed
        // cart change wrote nothing.
        assertEquals("", FzData.getData("user_info"));

        FzData.saveData("user_info", "{user");
        assertNull(MemberService.getUser(ctx));
        assertFalse(MemberService.hasLogin(ctx));

        // Dropping only cart_nums makes getUser give null, so that key is required. The unchanged
        // string afterwards shows that the mode-0 cart change left the stored text as it was.
        String noCart = USER.replace(",\"cart_nums\":3", "");
        FzData.saveData("user_info", noCart);
        assertNull(MemberService.getUser(ctx));
        MemberService.changeCartNums(ctx, 0, 9);
        assertEquals(noCart, FzData.getData("user_info"));

        // The JSON parses and has every key, but a user_id of 0 still counts as not logged in.
        FzData.saveData("user_info", USER.replace("\"user_id\":42", "\"user_id\":0"));
        assertFalse(MemberService.hasLogin(ctx));
    }
}
