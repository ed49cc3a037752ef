/*
 * Tests CollectionActivity's list of saved news against CollectionDao. Rows are built from the
 * stored JSON, and entries without images are left out. Outside edit mode a tap opens
 * ContentActivity, and inside it a tap only selects the row. Deletion goes through a confirm
 * dialog and removes only the selected ids. setUp empties the store, save writes entries the way
 * the collect button does, and launch builds the activity after the saves so the list reads them
 * at setup.
 */
package com.zaldanix.flynife.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaldanix.flynife.R;
import com.zaldanix.flynife.ServerTestBase;
import com.zaldanix.flynife.collection.CollectionDao;
import com.zaldanix.flynife.news.ContentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest extends ServerTestBase {

    private CollectionDao dao;
    private CollectionActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        dao = CollectionDao.getInstance(app);
        // Every stored entry is removed by its news_id so that counts start from zero. A stored
        // string that is not JSON with that key throws JSONException and stays in place.
        for (String json : dao.queryAll()) {
            try {
                dao.delete(new JSONObject(json).getString("news_id"));
            } catch (JSONException e) {
                // not an entry this screen lists
            }
        }
    }

    /** Saves an entry as ContentActivity's collect button does: the item's JSON by its id. */
    private void save(String id, String title, int images) throws JSONException {
        // The id's fourth character becomes the day digit of update_time. So id 2001 gives day 01,
        // which is the short month-day text the first test checks.
        JSONObject item = new JSONObject().put("news_id", id).put("title", title).put("source", "本地日报")
                .put("update_time", "2024-04-0" + id.charAt(3) + " 09:30:00").put("content", "<p>正文</p>");
        item.put("images", new JSONArray());
        // Each image gets a URL built from the id and the loop index. An images count of 0 leaves
        // an empty array, and the list then skips the entry.
        for (int i = 0; i < images; i++) {
            item.getJSONArray("images").put(new JSONObject().put("url", "https://img.news.example/" + id + i + ".jpg"));
        }
        dao.insert(id, item.toString());
    }

    private void launch() {
        activity = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        idle();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.collection_recyclerview);
    }

    private String title(int row) {
        // Reads the child view at that index, so it works only for rows currently attached to the
        // RecyclerView.
        return ((TextView) list().getChildAt(row).findViewById(R.id.one_pic_title)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void listsSavedNewsAndDeletesAllAfterConfirm() throws Exception {
        save("2001", "春季田园花海迎来游客高峰", 1);
        save("2003", "社区图书角开放借阅", 3);
        launch();
        // Both entries have images, so both are listed, with 2001 first.
        assertEquals(2, list().getChildCount());
        assertEquals("春季田园花海迎来游客高峰", title(0));
        assertEquals("04-01", ((TextView) list().getChildAt(0).findViewById(R.id.one_pic_time)).getText().toString());
        assertEquals(View.GONE, visibility(R.id.default_view));

        click(R.id.collection_edit);
        // Edit mode shows a select icon on every row; the second row is checked here.
        assertEquals(View.VISIBLE, list().getChildAt(1).findViewById(R.id.select_icon).getVisibility());
        click(R.id.collection_select_all);
        click(R.id.collection_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_content),
                ((TextView) confirm.findViewById(R.id.dialog_common_content)).getText().toString());
        confirm.findViewById(R.id.dialog_common_ok).performClick();
        idle();

        // With nothing left, the activity drops out of edit mode by itself: the edit button comes
        // back and the delete button is gone.
        assertTrue(dao.queryAll().isEmpty());
        assertFalse(confirm.isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.default_view));
        assertEquals(View.VISIBLE, visibility(R.id.collection_edit));
        assertEquals(View.GONE, visibility(R.id.collection_delete));
    }

    @Test
    public void deletesOnlyTheTappedOneAndNothingWithoutSelectionOrConfirm() throws Exception {
        save("2001", "春季田园花海迎来游客高峰", 1);
        save("2002", "城市新开三条公交线路", 1);
        launch();
        click(R.id.collection_edit);

        // Select all then none: delete only toasts.
        click(R.id.collection_select_all);
        click(R.id.collection_select_none);
        // Cleared first, so a null latest dialog proves the delete click opened none.
        ShadowDialog.reset();
        click(R.id.collection_delete);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("选择列表为空，请选中一条记录", ShadowToast.getTextOfLatestToast());

        // One tapped row: cancel keeps it, OK deletes only it.
        list().getChildAt(1).performClick();
        idle();
        click(R.id.collection_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_cancel).performClick();
        assertEquals(2, dao.queryAll().size());
        click(R.id.collection_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_common_ok).performClick();
        idle();
        assertTrue(dao.exists("2001"));
        assertFalse(dao.exists("2002"));
        assertEquals(1, list().getChildCount());
        assertEquals(View.GONE, visibility(R.id.default_view));
    }

    @Test
    public void opensAnEntryOutsideEditModeAndBackLeavesEditModeFirst() throws Exception {
        save("2001", "春季田园花海迎来游客高峰", 1);
        save("2004", "本周天气晴好适合出行", 0);
        launch();
        // An entry without images is not listed.
        assertEquals(1, list().getChildCount());
        list().getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("2001", open.getStringExtra("news_id"));

        // In edit mode a tap only selects.
        click(R.id.collection_edit);
        list().getChildAt(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The first back press only leaves edit mode; the second one finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, visibility(R.id.collection_edit));
        assertEquals(View.GONE, visibility(R.id.collection_delete));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsEmptyStateAndStaysOutOfEditMode() {
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.default_view));
        // With no entries, the edit button does nothing, so the select-all control stays hidden.
        click(R.id.collection_edit);
        assertEquals(View.VISIBLE, visibility(R.id.collection_edit));
        assertEquals(View.GONE, visibility(R.id.collection_select_all));
    }
}
