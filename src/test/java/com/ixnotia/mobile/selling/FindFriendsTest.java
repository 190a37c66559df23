/*
 * Walks the friend search from the add-friends screen into the search screen under Robolectric,
 * with a ShopServer rule serving the selling fixture. The intent the add screen starts is reused
 * to build the search screen, so the hand-over is covered as well as the search. Searches are
 * fired with the IME search action on the input box. An empty box is refused with a toast, a
 * partial name narrows the results, and a keyword that matches nobody shows an empty-result text.
 */
package com.ixnotia.mobile.selling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ixnotia.mobile.R;
import com.ixnotia.mobile.testing.ShopServer;
import com.ixnotia.mobile.ui.circle.activity.AddFriendsActivity;
import com.ixnotia.mobile.ui.circle.activity.SearchFriendsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Find friends: AddFriendsActivity's search row, then SearchFriendsActivity. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {
    @Rule
    public ShopServer shop = new ShopServer("src/test/resources/selling/data.json");

    @Test
    public void searchFindsAUserAndOpensTheirCard() throws Exception {
        Seller.login("13900000001", "111111");
        AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
        add.findViewById(R.id.ll_search).performClick();
        Intent searchIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(SearchFriendsActivity.class.getName(), searchIntent.getComponent().getClassName());

        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class, searchIntent).setup().get();
        EditText input = search.findViewById(R.id.et_find);
        // The box is still empty at this point, which is what brings up the toast.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入有效的关键字", ShadowToast.getTextOfLatestToast());

        // part of a name finds the user, shown by his shop name
        input.setText("吴");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = search.findViewById(R.id.lv_find_list);
        // Results arrive after a server round trip, so the test waits for the matching shop name
        // and only then checks that the other shop is absent.
        Seller.waitFor(() -> Seller.findText(list, "吴二城主店") != null);
        assertNull(Seller.findText(list, "郑三平台"));
        View row = Seller.rowOf(Seller.findText(list, "吴二城主店"));
        // performItemClick needs the row's adapter position and id, read back from the list, so
        // the click reaches the list's item listener as a tap would.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Intent card = shadowOf(search).getNextStartedActivity();
        // The card screen is checked by its class name as a string, and wei_id travels as a string
        // extra.
        assertEquals("com.ixnotia.mobile.ui.UserInfoPreviewActivity", card.getComponent().getClassName());
        assertEquals("20002", card.getStringExtra("wei_id"));
    }

    /** A keyword that matches nobody shows 没有找到相关好友. */
    @Test
    public void aSearchThatFindsNobodySaysSo() throws Exception {
        Seller.login("13900000001", "111111");
        AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
        add.findViewById(R.id.ll_search).performClick();
        // The intent the add screen starts is passed straight in, without checking its target
        // again.
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(R.id.et_find);
        input.setText("无此人");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Seller.waitShown(search.getWindow().getDecorView(), "没有找到相关好友");
    }
}
